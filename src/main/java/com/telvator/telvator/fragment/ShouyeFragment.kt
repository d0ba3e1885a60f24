/*
 * Builds a home screen from a chain of presenter requests: banners, then types, then three product
 * lists. Each View callback stores its result and starts the next request. The last callback,
 * setZhekouData, hands every stored list to a new ShouyeAdapter. Pull-to-refresh restarts the same
 * chain from the banner request. The isRefresh flag decides whether showLoading shows the
 * full-screen loading view, and a search box opens the search screen with the typed keyword.
 */
package com.telvator.telvator.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.telvator.telvator.R
import com.telvator.telvator.showToast
import com.telvator.telvator.adapter.ShouyeAdapter
import com.telvator.telvator.base.BaseFragment
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.mvp.contract.ShouyeContract
import com.telvator.telvator.mvp.presenter.ShouyePresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.utils.GoToUtils
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_shouye.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as the View side of ShouyeContract, so ShouyePresenter calls back into the set*Data,
 * showLoading, dismissLoading and showError methods below.
 */
class ShouyeFragment : BaseFragment(), ShouyeContract.View {
    private lateinit var mTitle: String
    private var mShouyeAdapter: ShouyeAdapter? = null
    private var mMaterialHeader: MaterialHeader? = null
    /**
     * The banner, type and product list fields hold each stage's result until setZhekouData passes
     * all of them to the adapter together.
     */
    private var remailist: ArrayList<ShangpinBean>? = null
    private var jingpinlist: ArrayList<ShangpinBean>? = null
    private var zhekoulist: ArrayList<ShangpinBean>? = null
    /**
     * Created on first use; it is attached in initView and detached in onDestroy.
     */
    private val mPresenter: ShouyePresenter by lazy { ShouyePresenter() }
    private var shouyeDatalist: ArrayList<String>? = null
    private var typelist: ArrayList<ShoptypeBean>? = null


    private var loadingMore = false
    private val linearLayoutManager by lazy {
    }
    private var bannerlist: ArrayList<BannerBean>? = null
    private var isShouci = false
    /**
     * While false, showLoading shows the status view's loading screen. A pull-to-refresh or a
     * finished first load sets it to true, so later loads rely on the refresh header instead.
     */
    private var isRefresh = false
    private val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "- MMM. dd, 'Brunch' -", Locale.ENGLISH
        )
    }

    companion object {
        /**
         * @param title fragment 的标题
         */
        fun getInstance(title: String): ShouyeFragment {
            // The arguments Bundle stays empty; the title is kept only in the mTitle field.
            val sf = ShouyeFragment()
            sf.arguments = Bundle()
            sf.mTitle = title
            return sf
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shouye
    }

    override fun lazyLoad() {

    }

    override fun initView() {
        mPresenter.attachView(this)
        // Starts the request chain on first display; the next stage is requested from
        // setBannerData.
        mPresenter.requestBannerData(1, 0, 0)
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener {
            // Set before the request so that the showLoading call for this reload skips the
            // full-screen loading view.
            isRefresh = true
            mPresenter.requestBannerData(1, 0, 0)
        }
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.zhusediao, R.color.zhusediao)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val visibleCount = mRecyclerView.childCount
                    val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                    val lastVisibleItme = (mRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() + visibleCount
                }
            }
        })

        // Hands the layout's status view to the base class field, which showLoading, showError and
        // setZhekouData use to switch screens.
        mLayoutStatusView = multipleStatusView
        // Both calls use activity!!, so they throw if the fragment is not attached.
        StatusBarUtil.darkMode(this.activity!!)
        StatusBarUtil.setPaddingSmart(this.activity!!, toolbar)


        et_search_view.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            // Returns false for every action, so the event is not consumed, and the keyboard is
            // hidden whatever the action was.
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        //隐藏软键盘
                        closeSoftKeyboard()
                        val text = et_search_view.text.toString().trim()
                        // Text is trimmed first, so input made only of spaces counts as empty and
                        // shows the prompt toast instead of searching.
                        if (text.isEmpty()) {
                            showToast(this@ShouyeFragment, "请输入你感兴趣的关键词")
                        } else {
                            openSearchActivity(text)
                        }
                    }
                }
                closeSoftKeyboard()
                return false
            }
        })

        closeSoftKeyboard()
    }
   /**
            * 隐藏软键盘
   */
    fun closeSoftKeyboard() {
        // Uses context!!, which throws once the fragment is detached.
        closeKeyBord(et_search_view, context!!)
    }
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val token = mEditText.getWindowToken()
        imm.hideSoftInputFromWindow(token, InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
    fun getColor(colorId: Int): Int {
        return resources.getColor(colorId)
    }
    override fun setBannerData(bannerlist: ArrayList<BannerBean>) {
        this.bannerlist = bannerlist
        // Second stage: the type list is requested only after the banners arrive.
        mPresenter.requestTypeData()
    }

    override fun setTypeData(typelist: ArrayList<ShoptypeBean>) {
        this.typelist = typelist
        // Third stage; the two later product requests use the same 0 and 6 arguments and differ
        // only in the tag string.
        mPresenter.requestRemaiData("热卖", "", 0, 6)

    }

    override fun setRemaiData(remailist: ArrayList<ShangpinBean>) {
        this.remailist = remailist
        mPresenter.requestJingpinData("精品", "", 0, 6)

    }

    override fun setJingpinData(jingpinlist: ArrayList<ShangpinBean>) {
        this.jingpinlist = jingpinlist
        mPresenter.requestZhekouData("折扣", "", 0, 6)

    }

    override fun setZhekouData(zhekoulist: ArrayList<ShangpinBean>) {
        // The view may already be gone when this last callback arrives; the synthetic reference is
        // then null and nothing is built.
        if (mRecyclerView == null) { // View is detrotyView
            return
        }
        // The adapter is built from this six-entry string list. How it uses the entries is decided
        // inside ShouyeAdapter.
        shouyeDatalist = ArrayList<String>().apply {
            add("ip商城")
            add("ip商城")
            add("ip商城")
            add("ip商城")
            add("ip商城")
            add("ip商城")
        }
        this.zhekoulist = zhekoulist
        mLayoutStatusView?.showContent()
        mShouyeAdapter = ShouyeAdapter(this.activity!!, shouyeDatalist!!)
        // Every !! here relies on the earlier stages having stored their lists. The call chain
        // guarantees that order on a normal run.
        mShouyeAdapter?.setBannerSize(bannerlist!!.size)
        mShouyeAdapter?.setBannerlistData(bannerlist!!)
        mShouyeAdapter?.settypelistData(typelist!!)
        mShouyeAdapter?.setRemailistData(remailist!!)
        mShouyeAdapter?.setJingpinlistData(jingpinlist!!)
        mShouyeAdapter?.setZhekoulistData(this.zhekoulist!!)
        // A new adapter and layout manager are set on each completed chain, so a refresh replaces
        // the list instead of updating it.
        mRecyclerView.adapter = mShouyeAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        // After the first full load, later calls to showLoading no longer show the full-screen
        // loading view.
        isRefresh = true
    }

    override fun showError(msg: String, errorCode: Int) {
        showToast(this, msg)
        // A network error shows the no-network view; every other error code shows the generic
        // error view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun showLoading() {
        if (mLayoutStatusView == null) { // View is detrotyView
            return
        }
        // The full-screen loading view appears only when no refresh or earlier full load has set
        // the flag.
        if (!isRefresh) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        // Null when the view has been destroyed; otherwise this ends the pull-to-refresh
        // animation.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh()
        }
    }

    private fun openSearchActivity( keywords: String) {
        // The cast throws if the fragment is not attached to an activity.
        GoToUtils.gotoSearch(activity as Activity, keywords, 0)
    }

}
