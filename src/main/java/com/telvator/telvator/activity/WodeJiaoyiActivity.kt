/*
 * My orders: the shared order list, filled with the logged-in user's orders as buyer through
 * WodeJiaoyiPresenter.
 */
package com.telvator.telvator.activity

import com.telvator.telvator.R
import com.telvator.telvator.bean.shop.JiaoyiBean
import com.telvator.telvator.mvp.contract.WodeJiaoyiContract
import com.telvator.telvator.mvp.presenter.WodeJiaoyiPresenter

/**
 * 我的交易：登录用户作为买家的交易列表，滑到底部加载下一页
 */
class WodeJiaoyiActivity : JiaoyiListActivity(), WodeJiaoyiContract.View {

    private val mPresenter: WodeJiaoyiPresenter by lazy { WodeJiaoyiPresenter() }

    override val titleRes = R.string.title_wode_jiaoyi

    override fun attachPresenter() = mPresenter.attachView(this)

    override fun detachPresenter() = mPresenter.detachView()

    /**
     * Each first-page request passes three zeros and PAGE_COUNT, 10, as the number of orders per
     * page.
     */
    override fun request(uid: Int, password: String) = mPresenter.requestWodeJiaoyi(uid, password, 0, 0, 0, PAGE_COUNT)

    override fun loadMoreData() = mPresenter.loadMoreData()

    override fun setWodeJiaoyi(list: ArrayList<JiaoyiBean>) = showList(list)

    override fun setMoreWodeJiaoyi(list: ArrayList<JiaoyiBean>) = showMoreList(list)
}
