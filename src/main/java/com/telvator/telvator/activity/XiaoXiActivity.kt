/*
 * Shows a paged, pull-to-refresh list of Xiaoxi items for the user held in MyApplication, acting
 * as the View of XiaoxiDataPresenter. The presenter is attached at construction, and initData and
 * onStart read the uid. initView then asks for page 0 and wires up refresh, paging and item
 * clicks. The presenter answers through setXiaoxiList for a first or refreshed page,
 * setXiaoxiListMore for later pages, and showError or setEmptyView otherwise. The shared flags
 * isRefresh and loadingMore decide whether the full-screen loading view appears and whether
 * another page may be requested.
 */
package com.telvator.telvator.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.transition.Fade
import android.transition.Transition
import android.transition.TransitionInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.XiaoxiListAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.mvp.contract.XiaoxiDataContract
import com.telvator.telvator.mvp.presenter.XiaoxiDataPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.utils.CleanLeakUtils
import com.telvator.telvator.utils.StatusBarUtil
import com.telvator.telvator.showToast
import kotlinx.android.synthetic.main.activity_xiao_xi.*

class XiaoXiActivity : BaseActivity(), XiaoxiDataContract.View {
    private var dqposition: Int? = null
    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_xiao_xi
    }

    // Set in initData and again in onStart; initView and the click handler read it, so touching it
    // before either runs throws UninitializedPropertyAccessException.
    lateinit var appData: MyApplication
    private var uid: Long = 0
    override fun initData() {
        if (intent.getSerializableExtra("push") != null) {
            setUpView()
        } else {
            setUpView()
        }

        appData = (application) as MyApplication

        uid = appData.userInfo!!.uid
    }

    override fun onStart() {
        super.onStart()
        // Re-read on every start, so a uid that changed while LoginActivity was in front is used
        // by later refresh and paging requests.
        appData = (application) as MyApplication
        uid = appData.userInfo!!.uid
    }

    override fun initView() {
        // Page 0 is the first page; the !! throws if userInfo or its password is null.
        mPresenter.requestXiaoxiData(uid, appData.userInfo?.password!!, 0)
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        //下拉刷新
        mRefreshLayout.setOnRefreshListener {
            // Set before the request so showLoading keeps the full-screen loading view hidden
            // while the refresh header spins.
            isRefresh = true
            mPresenter.requestXiaoxiData(uid, appData.userInfo?.password!!, 0)
        }

        mMaterialHeader = mRefreshLayout.getRefreshHeader() as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg)
        mResultAdapter.setOnItemClickLitener(object : XiaoxiListAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: Xiaoxi, position: Int) {
                println("点击了" + position + "名字为： " + item.title)
                // A missing login type, or a stored password equal to the fixed string below,
                // counts as not logged in and opens LoginActivity; otherwise the click only logs.
                if (appData.loginType.isNullOrEmpty() || appData.loginType == ""
                    || appData.userInfo!!.password == "yinyouqu"
                ) {
                    showToast(this@XiaoXiActivity, "还没有登录,或登录超时，请重新登录！")
                    startActivity(Intent(this@XiaoXiActivity, LoginActivity::class.java))
                }
            }

            override fun onItemLongClick(view: View, item: Xiaoxi, position: Int) {


            }
        })
        mRecyclerView_result.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Relies on the LinearLayoutManager installed by setXiaoxiList. With 20 items the
                // last index is 19, so paging starts once the last visible position is 19, and
                // loadingMore blocks repeats until setXiaoxiListMore or showError clears it.
                val itemCount = mRecyclerView_result.layoutManager!!.itemCount
                val lastPosition = (mRecyclerView_result.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Load the next page once the last item is visible
                if (!loadingMore && lastPosition == itemCount - 1) {
                    loadingMore = true
                    mPresenter.loadMoreData()
                }
            }
        })
        mLayoutStatusView = multipleStatusView
        StatusBarUtil.darkMode(this@XiaoXiActivity)
        StatusBarUtil.setPaddingSmart(this@XiaoXiActivity, toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }


    override fun showLoading() {
        // isRefresh starts false, so only the first load shows the loading view; once it turns
        // true, nothing here sets it back, and this does nothing.
        if (!isRefresh) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun setXiaoxiList(itemList: ArrayList<Xiaoxi>) {
        // An empty list shows the empty state, but the adapter is still installed and the refresh
        // header still finished below.
        if (itemList.size < 1) setEmptyView()
        mRecyclerView_result.layoutManager = LinearLayoutManager(this)
        mRecyclerView_result.adapter = mResultAdapter
        this.itemList = itemList
        mResultAdapter.setData(itemList)
        mRefreshLayout.finishRefresh()
        isRefresh = true
    }

    override fun setXiaoxiListMore(itemList: ArrayList<Xiaoxi>) {
        // Cleared first so reaching the end again can request the next page; the items are
        // appended, while itemList afterwards refers only to this page.
        loadingMore = false
        this.itemList = itemList
        mResultAdapter.addData(itemList)
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // A failed page can be asked for again, and a failed pull ends its header.
        loadingMore = false
        mRefreshLayout.finishRefresh()
        if (errorCode == ErrorStatus.NETWORK_ERROR)
            mLayoutStatusView?.showNoNetwork()
        else{
            mLayoutStatusView?.showError()
        }

    }

    override fun setEmptyView() {
        showToast(this, "抱歉，没有找到相匹配的内容")
        mLayoutStatusView?.showEmpty()
    }


    private val mPresenter: XiaoxiDataPresenter by lazy { XiaoxiDataPresenter() }
    // Built on first use in initView around the still-empty itemList; pages then arrive through
    // setData and addData.
    private val mResultAdapter: XiaoxiListAdapter by lazy { XiaoxiListAdapter(this, itemList, R.layout.item_i_xiaoxi) }
    private var itemList: ArrayList<Xiaoxi> = ArrayList()
    private var keyWords = "telvator"
    private var id_2: Int = 0
    private var isRefresh: Boolean = false
    private var loadingMore: Boolean = false
    private var mMaterialHeader: MaterialHeader? = null
    private var mTextTypeface: Typeface? = null

    // Runs at construction, after the property initializers above, so the lazy presenter is
    // created and attached before any lifecycle callback; above the mPresenter declaration its
    // delegate would not yet exist.
    init {
        mPresenter.attachView(this)
    }


    private fun setUpExitAnimation() {
        val fade = Fade()
        window.returnTransition = fade
        fade.duration = 300
    }

    private fun setUpEnterAnimation() {
        val transitionRes =
            TransitionInflater.from(this).inflateTransition(R.transition.arc_motion)
        window.sharedElementEnterTransition = transitionRes
        transitionRes.addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition) {}

            override fun onTransitionEnd(transition: Transition) {
                transition.removeListener(this)
                animateRevealShow()
            }

            override fun onTransitionCancel(transition: Transition) {}

            override fun onTransitionPause(transition: Transition) {}

            override fun onTransitionResume(transition: Transition) {}
        })
    }

    private fun animateRevealShow() {

    }

    private fun setUpView() {
        val animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        animation.duration = 300
        rel_container.startAnimation(animation)
        rel_container.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultBackPressed()
        } else {
            defaultBackPressed()
        }
    }

    private fun defaultBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, and the detach after it pairs with attachView in init.
        CleanLeakUtils.fixInputMethodManagerLeak(this)
        super.onDestroy()
        mPresenter.detachView()
        mTextTypeface = null
    }

}
