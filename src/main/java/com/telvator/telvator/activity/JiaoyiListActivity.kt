/*
 * Shared list screen for the user's orders. Subclasses supply the title and a presenter, and they
 * forward its answers to showList, showMoreList and showError. The user id and password are read
 * from the application once, before the view is built, and are sent with each first-page request.
 * A pull to refresh or a retry asks again for the first page, while reaching the last row asks the
 * subclass for the next page. loadingMore keeps a second next-page request from starting until an
 * answer or an error arrives, and isRefresh decides whether the full-screen loading view is used.
 */
package com.telvator.telvator.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.adapter.MaijiaJiaoyiAdapter
import com.telvator.telvator.base.BaseActivity
import com.telvator.telvator.bean.shop.JiaoyiBean
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import com.telvator.telvator.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_jiaoyi_list.*

/**
 * 交易列表（我的交易、卖家中心共用）：登录用户的交易，滑到底部加载下一页
 */
abstract class JiaoyiListActivity : BaseActivity() {

    /** The toolbar's title. */
    protected abstract val titleRes: Int

    // Called first in initView, before any request is made; detachPresenter is its pair in
    // onDestroy.
    protected abstract fun attachPresenter()

    protected abstract fun detachPresenter()

    /** Requests the first page. */
    protected abstract fun request(uid: Int, password: String)

    protected abstract fun loadMoreData()

    private var itemList = ArrayList<JiaoyiBean>()
    private val mResultAdapter by lazy { MaijiaJiaoyiAdapter(this, itemList, R.layout.item_maijia_jiaoyi) }
    private var mMaterialHeader: MaterialHeader? = null
    lateinit var appData: MyApplication
    private var uid: Long = 0
    private var password = ""
    private var isRefresh = false
    private var loadingMore = false

    override fun layoutId(): Int {
        return R.layout.activity_jiaoyi_list
    }

    override fun initData() {
        appData = application as MyApplication
        // With no logged-in user, the requests go out with uid 0 and an empty password.
        uid = appData.userInfo?.uid ?: 0
        password = appData.userInfo?.password ?: ""
    }

    override fun initView() {
        attachPresenter()
        tv_header_title.setText(titleRes)
        mLayoutStatusView = multipleStatusView

        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        mRecyclerView_result.layoutManager = LinearLayoutManager(this)
        mRecyclerView_result.adapter = mResultAdapter

        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener {
            // Marks a pull, so showLoading leaves the content in place while the header shows
            // progress.
            isRefresh = true
            request(uid.toInt(), password)
        }
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg)

        // 上拉加载
        mRecyclerView_result.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val itemCount = mRecyclerView_result.layoutManager!!.itemCount
                val lastPosition = (mRecyclerView_result.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Example: with 10 rows loaded, a last visible index of 9 equals 10 - 1, so the
                // next page is requested once.
                if (!loadingMore && lastPosition == itemCount - 1) {
                    loadingMore = true
                    loadMoreData()
                }
            }
        })

    }

    // Runs after initView, and again when the status view is tapped.
    override fun start() {
        request(uid.toInt(), password)
    }

    protected fun showList(list: ArrayList<JiaoyiBean>) {
        mRefreshLayout.finishRefresh()
        // From the first list on, later loads no longer cover the screen with the loading view.
        isRefresh = true
        itemList = list
        mResultAdapter.setData(list)
        // An empty answer shows the empty view, and a tap on it retries.
        if (list.size < 1) {
            showToast("暂时没有交易记录")
            mLayoutStatusView?.showEmpty()
        }
    }

    protected fun showMoreList(list: ArrayList<JiaoyiBean>) {
        // Cleared on every next-page answer, empty or not, so scrolling to the end can ask again.
        loadingMore = false
        if (list.size < 1) {
            showToast("没有更多数据！")
        } else {
            mResultAdapter.addData(list)
        }
    }

    fun showError(msg: String, errorCode: Int) {
        // Both busy states are cleared, so a later pull or scroll can ask again.
        loadingMore = false
        mRefreshLayout.finishRefresh()
        showToast(msg)
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            mLayoutStatusView?.showNoNetwork()
        } else {
            mLayoutStatusView?.showError()
        }
    }

    fun showLoading() {
        // The full-screen loading view only before the first list; a pull shows the header.
        if (!isRefresh) {
            mLayoutStatusView?.showLoading()
        }
    }

    fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        detachPresenter()
    }

    companion object {
        /** Orders per page. */
        const val PAGE_COUNT = 10
    }
}
