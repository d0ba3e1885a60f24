/*
 * Seller center: the shared order list, filled with the logged-in user's orders as seller through
 * MaijiazhongxinPresenter.
 */
package com.telvator.telvator.activity

import com.telvator.telvator.R
import com.telvator.telvator.bean.shop.JiaoyiBean
import com.telvator.telvator.mvp.contract.MaijiazhongxinViewContract
import com.telvator.telvator.mvp.presenter.MaijiazhongxinPresenter

/**
 * 卖家中心：登录用户作为卖家的交易列表，滑到底部加载下一页
 */
class MaijiazhongxinActivity : JiaoyiListActivity(), MaijiazhongxinViewContract.View {

    private val mPresenter: MaijiazhongxinPresenter by lazy { MaijiazhongxinPresenter() }

    override val titleRes = R.string.title_maijiazhongxin

    override fun attachPresenter() = mPresenter.attachView(this)

    override fun detachPresenter() = mPresenter.detachView()

    /**
     * Each first-page request passes three zeros and PAGE_COUNT, 10, as the number of orders per
     * page.
     */
    override fun request(uid: Int, password: String) = mPresenter.requestMaijiaJiaoyi(uid, password, 0, 0, 0, PAGE_COUNT)

    override fun loadMoreData() = mPresenter.loadMoreData()

    override fun setMaijiaJiaoyi(list: ArrayList<JiaoyiBean>) = showList(list)

    override fun setMoreMaijiaJiaoyi(list: ArrayList<JiaoyiBean>) = showMoreList(list)
}
