/*
 * Shows a three-column grid of goods for a keyword and type id taken from the launching Intent.
 * The data comes through TypePresenter, which answers through this activity's TypeContract.View
 * callbacks. The first page is requested when the view is set up, on each pull-to-refresh and on
 * each keyboard search. Scrolling to the last item calls loadMoreData, and its results arrive in
 * setMoreData. loadingMore keeps the scroll listener from asking again until a page or an error
 * comes back, and isRefresh decides whether showLoading covers the screen.
 */
package com.telvator.telvator.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.ShangpinListAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.mvp.contract.TypeContract
import com.telvator.telvator.mvp.presenter.TypePresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.CleanLeakUtils
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_search.*


/**
 * 搜索结果页面
 *
 */

class SearchActivity : BaseActivity(), TypeContract.View{

    override fun start() {
    }
    // Set from the application in both initData and onStart, so uid is read again whenever the
    // activity returns to the front; the !! throws if no userInfo is stored.
    lateinit var appData: MyApplication

    private val mPresenter: TypePresenter by lazy { TypePresenter() }
    private val mResultAdapter by lazy { ShangpinListAdapter(this, itemList, R.layout.item_shop_shangpin) }
    private var mMaterialHeader: MaterialHeader? = null
    private var mTextTypeface: Typeface? = null

    private var dqposition: Int = 0
    // True from the moment the scroll listener asks for a page until setMoreData or showError
    // clears it.
    private var loadingMore: Boolean = false
    // While true, showLoading leaves the current list on screen instead of showing the full-screen
    // loading state.
    private var isRefresh: Boolean = false
    private var itemList = ArrayList<ShangpinBean>()
    private var uid: Long=0
    // keywords and type_id keep these defaults when the Intent lacks the extras; search replaces
    // only keywords and keeps the type_id it was opened with.
    private var keywords = ""
    private var type_id = 0
    private var id_2 = 0

    // Attaching at construction means the presenter already has this view before initView sends
    // the first request.
    init {
        // 依附
        mPresenter.attachView(this)
    }

    override fun initData() {
        appData = application as MyApplication
        uid = appData.userInfo!!.uid
    }
    override fun onStart() {
        super.onStart()
        appData = application as MyApplication
        uid = appData.userInfo!!.uid
    }

    override fun initView() {
        if (intent.getSerializableExtra("type_id") != null) {
            // The extra is read as Serializable and cast, so an extra stored under this key as
            // another type throws ClassCastException.
            type_id = intent.getSerializableExtra("type_id") as Int
        }
        if (intent.getSerializableExtra("keywords") != null) {
            keywords = intent.getSerializableExtra("keywords") as String
        }

        mPresenter.requestShangpinData(keywords, type_id,0)
        // 刷新加载监听
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Set before the request so that showLoading leaves the pulled list visible while
                // the new page loads.
                isRefresh = true
                mPresenter.requestShangpinData(keywords, type_id,0)
            }
        })

        //设置 Header
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        //设置主题颜色
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg)

        mResultAdapter.setOnItemClickLitener(object:ShangpinListAdapter.OnItemClickLitener{
            override fun onItemClick(view : View, item : ShangpinBean, position: Int) {
                val intent = Intent(this@SearchActivity, ShangpinViewActivity::class.java)
                intent.putExtra("shangpin",item).putExtra("id",item.id)
                startActivity(intent)
            }
            override fun onItemLongClick(view : View, item : ShangpinBean, position: Int){
            }
        })

        // 上拉加载
        mRecyclerView_result.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast works for the GridLayoutManager set in setShangpinData, because it
                // extends LinearLayoutManager. With 30 items, a request fires on a scroll state
                // change while position 29 is the last visible one.
                val totalItemCount = mRecyclerView_result.layoutManager!!.itemCount
                val lastVisibleItem = (mRecyclerView_result.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                if (!loadingMore && lastVisibleItem == totalItemCount - 1) {
                    loadingMore = true
                    mPresenter.loadMoreData()
                }
            }
        })

        // Hands the status view to the base class, so showLoading, showError and dismissLoading
        // can switch between its states.
        mLayoutStatusView = multipleStatusView

        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this,toolbar)

        //toolbar 返回按钮
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v : View){
                finish()
            }
        })

        //输入框搜索按钮监听事件
        et_search_view.setOnEditorActionListener(object:TextView.OnEditorActionListener{
            // The keyboard is closed on every editor action, not only on search. Returning false
            // leaves the action to the default handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    //点击搜索按钮后的处理
                    closeSoftKeyboard()
                    val text = et_search_view.text.toString().trim()

                    if(text.isEmpty()){
                        showToast(this@SearchActivity, "请输入你感兴趣的关键词")
                    }else{
                        search(text)
                    }
                }
                closeSoftKeyboard()
                return false
            }
        })

        closeSoftKeyboard()

    }
    fun closeSoftKeyboard() {
        closeKeyBord(et_search_view, this)
    }
    private fun search(keywords: String) {
        this.keywords = keywords
        mPresenter.requestShangpinData(keywords, type_id,0)
    }

    // An empty list only ends the pull, with the old rows cleared. A non-empty one sets the grid
    // layout and adapter again and replaces the rows.
    override fun setShangpinData(shangpinlist: ArrayList<ShangpinBean>) {
        if (shangpinlist.size < 1) {
            showToast(this, "没有数据！")
            // The old results are not this search's: they go, and a pull ends its header.
            mResultAdapter.setData(shangpinlist)
            mRefreshLayout.finishRefresh()
        } else {
            mRecyclerView_result.layoutManager = GridLayoutManager(this, 3)
            mRecyclerView_result.adapter = mResultAdapter
            itemList = shangpinlist
            mResultAdapter.setData(itemList)
            mRefreshLayout.finishRefresh()
            // After the first non-empty page, later showLoading calls no longer cover the grid.
            isRefresh = true
        }
    }
    override fun setBannerData(bannerlist: ArrayList<BannerBean>) {}
    override fun setTypeData(typelist: ArrayList<ShoptypeBean>) {}
    // Appends a page to the end of the grid. An empty page only clears loadingMore, so the next
    // scroll to the end asks again.
    override fun setMoreData(shangpinlist: ArrayList<ShangpinBean>) {
        if (shangpinlist.size < 1) {
            showToast(this, "没有了！")
            loadingMore = false
        } else {
            loadingMore = false
            itemList = shangpinlist
            mResultAdapter.addData(itemList)
        }
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // A failed page can be asked for again, and a failed pull ends its header.
        loadingMore = false
        mRefreshLayout.finishRefresh()

        // Only NETWORK_ERROR gets the no-network view; every other code gets the generic error
        // view.
        if (errorCode== ErrorStatus.NETWORK_ERROR){
            mLayoutStatusView?.showNoNetwork()
        }else{
            mLayoutStatusView?.showError()
        }
    }
    override fun showLoading() {
        // The full-screen loading view appears only before the first non-empty page and before any
        // pull.
        if (!isRefresh) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }
    }
    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0调用这个方法
            defaultBackPressed()
        }else{
            defaultBackPressed()
        }
    }
    private fun defaultBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        //销毁输入法相关 view
        CleanLeakUtils.fixInputMethodManagerLeak(this)
        super.onDestroy()
        mPresenter.detachView()
        mTextTypeface = null
    }

    override fun layoutId() = R.layout.activity_search

}
