/*
 * Shows the shop cart: it loads the user's cart through ShopCartPresenter with the uid and
 * password from the application's userInfo, lists it in a RecyclerView via ShopCartAdapter, and
 * answers the presenter through the ShopCartContract.View callbacks. The adapter's isXuanzeList
 * map holds each row's selection, quantity and item, and drives the total in heji and the checkout
 * hand-off. Deletes are queued in delList and paired in order with the server's answers. The
 * presenter is attached when the fragment is constructed and detached in onDestroy.
 */
package com.telvator.telvator.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.telvator.telvator.MyApplication
import com.telvator.telvator.R
import com.telvator.telvator.activity.CartJiesuanActivity
import com.telvator.telvator.adapter.ShopCartAdapter
import com.telvator.telvator.base.BaseFragment
import com.telvator.telvator.bean.ResBean
import com.telvator.telvator.bean.shop.ShopCartBean
import com.telvator.telvator.bean.shop.ShopCartiList
import com.telvator.telvator.mvp.contract.ShopCartContract
import com.telvator.telvator.mvp.presenter.ShopCartPresenter
import com.telvator.telvator.net.exception.ErrorStatus
import com.telvator.telvator.showToast
import kotlinx.android.synthetic.main.fragment_chart.*

/**
 *function： 商城 购物车
 *
 */

class CartFragment : BaseFragment(), ShopCartContract.View {


    // Set in onStart and initView before any request is made; setShopCart reads it again when the
    // server answers with status 0.
    lateinit var appData: MyApplication
    private var uid: Int = 0
    private var type_id: Int = 0
    private var mTitle: String? = null
    private var loadingMore: Boolean = false
    // When true, showLoading does not show the full-screen loading view. A pull-to-refresh sets
    // it, and so does every successful load, so only loads before the first success show that
    // view.
    private var isRefresh: Boolean = false
    private var mMaterialHeader: MaterialHeader? = null
    // Replaced by list.data on each successful load; setDelShopcart searches it by id to find the
    // row to remove.
    private var itemList: ArrayList<ShopCartBean> = ArrayList()
    private val mPresenter: ShopCartPresenter by lazy { ShopCartPresenter() }
    // Lazy because the adapter needs the activity, which exists only after the fragment is
    // attached; its first use is in initView.
    private val mAdapter: ShopCartAdapter by lazy { ShopCartAdapter(activity!!, itemList, R.layout.item_shop_cart) }
    private var password: String = ""
    private var deldqposition: Int = 0
    // The items whose deletes are unanswered, oldest first.
    private val delList = ArrayList<ShopCartBean>()
    // True means the select-all control shows the selected image; each tap flips it and passes the
    // new value to setIsFanxuan.
    private var isquanxuan: Boolean = true

    // Runs at construction, before any view exists, so the callbacks must not fire before initView
    // has set up the layout.
    init {
        mPresenter.attachView(this)
    }

    // The credentials are read again and the cart is requested each time the fragment starts.
    // userInfo!! throws if no user is stored.
    override fun onStart() {
        super.onStart()
        appData = activity!!.application as MyApplication
        uid = appData.userInfo!!.uid.toInt()
        password = appData.userInfo!!.password
        print("start_")
        mPresenter.requestShopCart(uid, password)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
    }

    companion object {
        /**
         * The title goes into a field only and the Bundle stays empty, so a recreated fragment has
         * no mTitle.
         */
        fun getInstance(title: String): CartFragment {
            val fragment = CartFragment()
            fragment.arguments = Bundle()
            fragment.mTitle = title
            return fragment
        }
    }

    override fun initView() {
        appData = activity!!.application as MyApplication
        uid = appData.userInfo!!.uid.toInt()
        password = appData.userInfo!!.password
        mPresenter.requestShopCart(uid, password)

//        购物车 刷新
        mRefreshLayout.setEnableHeaderTranslationContent(true)
        // Setting isRefresh first means the request shows the pull header rather than the status
        // view's loading screen.
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                isRefresh = true
                mPresenter.requestShopCart(uid, password)
            }
        })
        mMaterialHeader = mRefreshLayout.refreshHeader as MaterialHeader?
        mMaterialHeader?.setShowBezierWave(true)
        mRefreshLayout.setPrimaryColorsId(R.color.color_light_black, R.color.color_title_bg)//设置主题颜色

//        购物车 适配器 监听
        mAdapter.setHejiOnItemClickLitener(object : ShopCartAdapter.HejiOnItemClickLitener {
            override fun onItemClick(view: View, item: ShopCartBean, position: Int) {
                println("点击了" + item.shangpin.name)
                heji()
            }

            override fun onItemLongClick(view: View, item: ShopCartBean, position: Int) {
            }
        })
        mAdapter.setOnItemClickLitener(object : ShopCartAdapter.OnItemClickLitener {
            override fun onItemClick(view: View, item: ShopCartBean, position: Int) {
                println("点击了" + item.shangpin.name)

            }

            override fun onItemLongClick(view: View, item: ShopCartBean, position: Int) {
            }
        })
        mAdapter.setOnDelClickLitener(object : ShopCartAdapter.OnDelClickLitener{
            override fun onItemClick(view: View, item:ShopCartBean, position: Int) {
                println("点击了" + item.shangpin.name)
                mPresenter.delShopCart(uid, password,item.id)
                // setDelShopcart removes the row of this item once the server answers.
                delList.add(item)
            }

            override fun onItemLongClick(view: View, item: ShopCartBean, position: Int) {

            }
        })
        // Sets loadingMore once the last row is visible and no load is marked as running;
        // setShopCart clears it again.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = mRecyclerView.layoutManager!!.itemCount
                val lastItemPosition = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (!loadingMore) {
                    if (lastItemPosition == totalItemCount - 1) {
                        loadingMore = true
                    }
                }
            }
        })
        mLayoutStatusView = multipleStatusView


        // Toggles selection of every row through the adapter and swaps the icon; the text label
        // below repeats the same handler.
        iv_quanxuan.setOnClickListener(object :View.OnClickListener {


            override fun onClick(view: View?) {
                if (isquanxuan) {
                    mAdapter.setIsFanxuan(false)
                    isquanxuan = false
                    iv_quanxuan.setImageResource(R.drawable.weixuanze)
                } else {
                    mAdapter.setIsFanxuan(true)
                    isquanxuan = true
                    iv_quanxuan.setImageResource(R.drawable.xuanze)
                }
                // every row's entry has the new state now, bound or not
                heji()

            }

        })

        tv_quanxuan.setOnClickListener(object :View.OnClickListener {


            override fun onClick(view: View?) {
                if (isquanxuan) {
                    mAdapter.setIsFanxuan(false)
                    isquanxuan = false
                    iv_quanxuan.setImageResource(R.drawable.weixuanze)
                } else {
                    mAdapter.setIsFanxuan(true)
                    isquanxuan = true
                    iv_quanxuan.setImageResource(R.drawable.xuanze)
                }
                // every row's entry has the new state now, bound or not
                heji()

            }

        })
        btn_jiesuan.setOnClickListener(object :View.OnClickListener {


            // Checkout is allowed when at least one entry in the adapter's map is selected; the
            // whole map, including unselected entries, goes to CartJiesuanActivity as the extra
            // "isXuanzeList".
            override fun onClick(view: View?) {
                var isqpanduan: Boolean = false
                var isXuanzeList = mAdapter.isXuanzeList
                for ((k, v) in isXuanzeList) println("Value = ${v}")
                for ((k, v) in isXuanzeList) {
                    if (v.xuanze) isqpanduan = v.xuanze
                }
                if (isqpanduan) {
                    startActivity(Intent(this@CartFragment.context, CartJiesuanActivity::class.java).putExtra("isXuanzeList", isXuanzeList))

                } else {
                    showToast(this@CartFragment, "请选择结算的商品！")
                }


            }

        })

    }

    fun shuaxin(){
        mRefreshLayout.refreshHeader

    }
    // Sums quantity times unit price over the selected entries only. For example, selected entries
    // 2 × 3.5 and 1 × 10 give 17.0, shown as "合计：17.0元"; with nothing selected it shows 0.0.
    fun heji() {
        var heji :Float = 0.0F
        var isXuanzeList = mAdapter.isXuanzeList
        for ((k, v) in isXuanzeList) println("Value = ${v}")
        for ((k, v) in isXuanzeList) {

            if (v.xuanze) heji +=v.shuliang * v.item.shangpin.jine
        }
        tv_heji.setText("合计："+heji+"元")

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_chart
    }

    override fun lazyLoad() {

    }

    // Only the first load, or a load before any success, reaches showLoading on the status view.
    override fun showLoading() {
        if (isRefresh != true) {
            isRefresh = false
            mLayoutStatusView?.showLoading()
        }
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun setDelShopcart(res: ResBean) {
        // Answers are matched to the deletes in the order they were asked. The row is found by the
        // item's id, as the rows below a deleted one move up; a refused delete keeps the row.
        val item = delList.removeFirstOrNull() ?: return
        if (res.status != 1) {
            showToast(this, res.tishi)
            return
        }
        // indexOfFirst gives -1 when a reload has already dropped the item, and then no row is
        // removed. For example, if deletes for ids 5 then 7 are pending, the first answer is
        // paired with id 5 wherever its row now sits.
        deldqposition = itemList.indexOfFirst { it.id == item.id }
        if (deldqposition >= 0) mAdapter.setDel(deldqposition)
        // Recomputed so that a selected row that was removed no longer counts in the total.
        heji()


    }

    // A status of 0 is the server's refusal: its message is shown, the refresh spinner stops and
    // the credentials are read again, while the list keeps its old rows.
    override fun setShopCart(list: ShopCartiList) {
        if(list.status==0){
            showToast(this, list.tishi)
            mRefreshLayout.finishRefresh()
            appData = activity!!.application as MyApplication
            uid = appData.userInfo!!.uid.toInt()
            password = appData.userInfo!!.password

        }else {

            mLayoutStatusView?.showContent()
            // An empty list still goes to the adapter below, so the old rows are cleared.
            if (list.data.size < 1) {
                showToast(this, "暂时没有数据")
            }
            // The layout manager and adapter are assigned again on every successful load, not once
            // in initView.
            mRecyclerView.layoutManager = LinearLayoutManager(activity)
            mRecyclerView.adapter = mAdapter
            loadingMore = false
            itemList = list.data
            mAdapter.setData(list.data)
            // every row has its entry now, so the total need not wait for the last row's bind
            heji()
            mRefreshLayout.finishRefresh()
            isRefresh = true

        }
    }

    // Handles failures of both the cart load and the delete requests, so the status view switches
    // to the no-network or error screen in both cases.
    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(this, errorMsg)
        // a failed delete leaves its row; the deletes asked for are not waited on any more
        delList.clear()
        mRefreshLayout.finishRefresh()
        if (errorCode == ErrorStatus.NETWORK_ERROR) {

            multipleStatusView.showNoNetwork()
        } else {
            multipleStatusView.showError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call made at construction.
        mPresenter.detachView()
    }
}
