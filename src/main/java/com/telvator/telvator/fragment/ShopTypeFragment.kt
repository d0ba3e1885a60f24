/*
 * Shows a product grid filtered by a category list and reacts to a presenter that calls back into
 * the view methods below. The presenter is attached when the fragment is built and detached in
 * onDestroy. lazyLoad asks for the categories, and initView asks for the first product page with
 * type_id 0. Pull-to-refresh, a category tap or reaching the grid's end send new requests. The
 * flags isRefresh and loadingMore carry state between these requests and their callbacks.
 */
package com.telvator.telvator.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.telvator.telvator.R
import com.telvator.telvator.activity.ShangpinViewActivity
import com.telvator.telvator.adapter.ShangpinListAdapter
import com.telvator.telvator.adapter.TypeAdapter
import com.telvator.telvator.base.BaseFragment
import com.telvator.telvator.bean.BannerBean
import com.telvator.telvator.bean.shop.ShangpinBean
import com.telvator.telvator.bean.shop.ShoptypeBean
import com.telvator.telvator.mvp.contract.TypeContract
import com.telvator.telvator.mvp.presenter.TypePresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import kotlinx.android.synthetic.main.fragment_shop_type.*

class ShopTypeFragment : BaseFragment(), TypeContract.View {

    // Set only by getInstance, and read nowhere in this class.
    private var mTitle: String? = null

    // Replaced by each non-empty page that setMoreData receives.
    private var itemList: ArrayList<ShangpinBean> = ArrayList()
    // Once true, showLoading no longer shows the full-screen loading view; setShangpinData sets it
    // after the first page arrives.
    private var isRefresh:Boolean=false
    // Guards the scroll listener so only one load-more request is pending at a time; every result
    // or error clears it.
    private var loadingMore:Boolean = false
    private var mMaterialHeader: MaterialHeader? = null

    // Category sent with every product request; it starts at 0 and a category tap replaces it, so
    // a later refresh reloads that category.
    private var type_id:Int = 0

    // The init block uses this at construction, so the lazy value is created at once.
    private val mPresenter: TypePresenter by lazy { TypePresenter() }
    override fun getLayoutId(): Int  = R.layout.fragment_shop_type

    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        mPresenter.requestShangpinData("",  type_id, 15)
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                // Refreshes the selected category rather than the first one.
                mPresenter.requestShangpinData("", type_id, 15)

            }
        })

        mMaterialHeader = mRefreshLayout.getRefreshHeader() as MaterialHeader
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg) //全局设置主题颜色
        mAdapter.setOnItemClickLitener(object : ShangpinListAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: ShangpinBean, position: Int) {
                println("点击了"+item.name)
                var intent = Intent(activity, ShangpinViewActivity::class.java)
                intent.putExtra("shangpin",item).putExtra("id",item.id)
                // The non-null assertion throws if the fragment is no longer attached when an item
                // is tapped.
                activity!!.startActivity(intent)
            }
            override fun onItemLongClick(view: View, item: ShangpinBean, position: Int) {

            }
        })

        mAdapterType.setOnItemClickLitener(object : TypeAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: ShoptypeBean, position: Int) {
                println("点击了"+item.name)
                isRefresh = true
                type_id = item.id
                // isRefresh is set first so the status view keeps its content while the new
                // category loads.
                mPresenter.requestShangpinData("",  item.id, 15)
                mAdapterType.gaibianwz(position,itemListtype)
            }
            override fun onItemLongClick(view: View, item: ShoptypeBean, position: Int) {

            }
        })

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                // The cast holds because GridLayoutManager extends LinearLayoutManager; with 30
                // items, last position 29 equals 30 - 1, so the next page is requested.
                val lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // 判断是否滚动到底部
                if (!loadingMore && lastVisibleItem == totalItemCount - 1) {
                    //加载更多功能的代码
                    loadingMore = true
                    mPresenter.loadMoreData()
                }
            }
        })

        // BaseFragment's status view field now points at this layout's status view, which the
        // null-safe calls below use.
        mLayoutStatusView = multipleStatusView
    }

    override fun showLoading() {
        if (!isRefresh) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    // Replaces the grid's contents with a fresh first page; an empty list still sets an empty grid
    // after the toast.
    override fun setShangpinData(shangpinlist: ArrayList<ShangpinBean>) {
        mLayoutStatusView?.showContent()
        if ( shangpinlist.size < 1) {
          showToast("暂时没有数据")
        }
        //init recyclerview
        mRecyclerView.layoutManager = GridLayoutManager(getActivity(),3)
        mRecyclerView.adapter = mAdapter

        loadingMore = false
        mAdapter.setData(shangpinlist)
        mRefreshLayout.finishRefresh()
        isRefresh = true
    }
    // Adds the next page to the end of the grid; an empty page leaves the grid unchanged and only
    // shows a toast.
    override fun setMoreData(itemList: ArrayList<ShangpinBean>) {
        loadingMore=false
        if ( itemList.size > 0) {
            this.itemList = itemList
            mAdapter.addData(itemList)
        }else{
            showToast("没有更多数据！")
        }
    }

    override fun lazyLoad() {
        mPresenter.requestTypeData()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
        // A failed page can be asked for again, and a failed pull ends its header.
        loadingMore = false
        mRefreshLayout.finishRefresh()
        // A network failure shows the no-network view, and any other code shows the general error
        // view.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView.showNoNetwork()
        } else {
            multipleStatusView.showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    companion object {
        /**
         * The bundle is left empty, and the title is stored only in the field.
         */
        fun getInstance(title: String): ShopTypeFragment {
            val fragment = ShopTypeFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }


    override fun setBannerData(bannerlist: ArrayList<BannerBean>) {

    }

    // Holds the latest category list so a tap can pass it to the adapter with the tapped position.
    private var itemListtype: ArrayList<ShoptypeBean> = ArrayList()
    override  fun setTypeData(typelist: ArrayList<ShoptypeBean>) {
        if ( typelist.size < 1) {
            showToast("暂时没有分类数据")
        }
      //init type recyclerview
      mRecyclerViewType.layoutManager = LinearLayoutManager(getActivity())
      mRecyclerViewType.adapter = mAdapterType
      itemListtype= typelist
      mAdapterType.setData(typelist)
    }

    // Lazy, so it is built on its first use in initView, when activity must be non-null.
    private val mAdapter: ShangpinListAdapter by lazy {
        ShangpinListAdapter(activity!!,itemList,R.layout.item_shop_shangpin)
    }

    private val mAdapterType: TypeAdapter by lazy {
        TypeAdapter(activity!!,itemListtype,R.layout.item_shop_type)
    }


}
