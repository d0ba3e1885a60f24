/*
 * Fetches a paged list filtered by daizhifu, daifahuo and daishouhuo from MaijiazhongxinModel,
 * then serves later pages through loadMoreData. requestMaijiaJiaoyi keeps every query argument in
 * fields. Each successful response can then rebuild nextPageUrl with the same filters and page set
 * to current_page + 1. loadMoreData follows that URL and passes the results to setMoreMaijiaJiaoyi
 * instead of setMaijiaJiaoyi.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.MaijiazhongxinViewContract
import com.telvator.telvator.mvp.model.MaijiazhongxinModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer
import java.net.URLEncoder

class MaijiazhongxinPresenter: BasePresenter<MaijiazhongxinViewContract.View>(), MaijiazhongxinViewContract.Presenter {
    private val model by lazy { MaijiazhongxinModel() }
    /**
     * Stays null until the first page succeeds with a view attached, because it is set only inside
     * mRootView?.run. Until then loadMoreData does nothing.
     */
    private var nextPageUrl:String?=null
    private var uid:Int=0
    private var password:String=""
    private var daizhifu:Int=0
    private var daifahuo:Int=0
    private var daishouhuo:Int=0
    /**
     * Starts at 0 but is replaced on every requestMaijiaJiaoyi call, so later pages reuse the
     * caller's page size.
     */
    private var page_count:Int=0
    override  fun requestMaijiaJiaoyi(uid: Int, password: String, daizhifu:Int, daifahuo:Int, daishouhuo:Int, page_count:Int){
        this.daizhifu=daizhifu
        this.daifahuo=daifahuo
        this.daishouhuo=daishouhuo
        this.uid=uid
        this.password=password
        this.page_count=page_count
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestMaijiaJiaoyi(uid, password, daizhifu, daifahuo, daishouhuo, page_count)
                .subscribe(Consumer {
                    data->
                    mRootView?.run {
                        dismissLoading()
                        // With page_count 20 and current_page 1, the stored URL asks for
                        // page_count=20&page=2 with the same three filter values.
                        nextPageUrl="shop/maijiajiaoyi?state=STATE_TOKEN_PLACEHOLDER&uid=$uid&password=${URLEncoder.encode(password, "UTF-8")}&daizhifu=$daizhifu&daifahuo=$daifahuo&daishouhuo=$daishouhuo&page_count=$page_count&page=${data.current_page.plus(1)}"
                        setMaijiaJiaoyi(data.data)
                    }

                },Consumer {
                    throwable ->
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)

    }

    override fun loadMoreData() {
        nextPageUrl?.run {
            val disposable = model.loadMoreData(this)
                    .subscribe(Consumer {
                        data->
                        mRootView?.run {
                            // This URL is built from the fields, so a requestMaijiaJiaoyi call
                            // made in between changes the filters used for the next page.
                            nextPageUrl="shop/maijiajiaoyi?state=STATE_TOKEN_PLACEHOLDER&uid=$uid&password=${URLEncoder.encode(password, "UTF-8")}&daizhifu=$daizhifu&daifahuo=$daifahuo&daishouhuo=$daishouhuo&page_count=$page_count&page=${data.current_page.plus(1)}"
                            setMoreMaijiaJiaoyi(data.data)
                        }
                    },Consumer {
                        throwable ->
                        mRootView?.run {
                            showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                        }
                       })
            addSubscription(disposable)
        }
    }
}
