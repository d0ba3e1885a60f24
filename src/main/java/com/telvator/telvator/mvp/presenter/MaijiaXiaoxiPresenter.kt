/*
 * Loads the first page of a paged list from MaijiaXiaoxiModel and then more pages when asked.
 * requestMaijiaxiaoxi stores uid, password and touid and fetches the first page. On success it
 * builds nextPageUrl from those values and the returned current_page. loadMoreData follows that
 * URL and rebuilds it from each new response, so it does nothing until a first request has
 * succeeded while a view was attached.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.MaijiaXiaoxiContract
import com.telvator.telvator.mvp.model.MaijiaXiaoxiModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer
import java.net.URLEncoder

class MaijiaXiaoxiPresenter :BasePresenter<MaijiaXiaoxiContract.View>(),MaijiaXiaoxiContract.Presenter{
    private val model by lazy { MaijiaXiaoxiModel() }
    /**
     * Null until a first page arrives. Each success points it at current_page + 1, so a response
     * with current_page 3 makes the next call ask for page=4.
     */
    private var nextPageUrl:String?=null
    private var uid:Long=0L
    private var password:String=""
    private var touid:Int=0
    private var page_count=10
    override fun requestMaijiaxiaoxi(uid: Long, password: String, touid: Int) {
        this.uid=uid
        this.touid=touid
        this.password=password
        this.page_count=page_count
        checkViewAttached()
        mRootView?.showLoading()
        // uid is narrowed from Long to Int for the model call, but nextPageUrl embeds the full
        // Long value.
        val disposable = model.requestMaijiaXiaoxi(uid.toInt(),password,touid,page_count)
                .subscribe(Consumer {
                    data->
                    mRootView?.run {
                        dismissLoading()
                        // The password is URL-encoded as UTF-8 so that characters such as & or
                        // spaces cannot break the query string.
                        nextPageUrl="shop/maijiaxiaoxi?state=STATE_TOKEN_PLACEHOLDER&uid=$uid&password=${URLEncoder.encode(password, "UTF-8")}&touid=$touid&page_count=$page_count&page=${data.current_page.plus(1)}"
                        setMaijiaxiaoxi(data.data)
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
        // Follow-up pages show no loading indicator, and the error path below calls no
        // dismissLoading.
        nextPageUrl?.run {
            val disposable = model.loadMoreData(this)
                    .subscribe(Consumer {
                        data->
                        mRootView?.run {
                            nextPageUrl="shop/maijiaxiaoxi?state=STATE_TOKEN_PLACEHOLDER&uid=$uid&password=${URLEncoder.encode(password, "UTF-8")}&touid=$touid&page_count=$page_count&page=${data.current_page.plus(1)}"
                            // The new page goes to setMoreMaijiaxiaoxi, so it is added after the
                            // current items rather than replacing them.
                            setMoreMaijiaxiaoxi(data.data)
                        }
                    },
                            Consumer {
                                throwable ->
                                mRootView?.run {
                                    showError(ExceptionHandle.handleException(throwable),ExceptionHandle.errorCode)
                                }
                            })
            addSubscription(disposable)
        }
    }
}
