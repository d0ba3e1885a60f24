/*
 * Loads one product's details and adds a product to the cart, asking ShangpinViewModel for a
 * stream and passing its result, or a converted error, to the attached view. Both methods run
 * checkViewAttached, showLoading, subscribe and addSubscription in that order. Loading is
 * dismissed on success and on error, and a null mRootView makes either callback do nothing.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.ShangpinViewContract
import com.telvator.telvator.mvp.model.ShangpinViewModel
import com.telvator.telvator.net.exception.ExceptionHandle

class ShangpinViewPresenter : BasePresenter<ShangpinViewContract.View>(), ShangpinViewContract.Presenter {

    private var nextPageUrl: String? = null
    private var keyword = ""
    private var type_id = 0
    private var page_count = 0
    /**
     * Created on first use, so no model object exists until a request is made.
     */
    private val model: ShangpinViewModel by lazy { ShangpinViewModel() }

    override fun requestShangpinFind(id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestShangpinFind(id)
            .subscribe(
                { res ->
                    mRootView?.run {
                        dismissLoading()
                        setShangpinFind(res)
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        // Kotlin evaluates arguments left to right, so errorCode is read only
                        // after handleException has run on this error.
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }

    override fun requestAddShopCart(uid: Int, password: String, id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestAddShopCart(uid, password, id)
            .subscribe(
                { res ->
                    mRootView?.run {
                        dismissLoading()
                        setAddShopCart(res)
                    }
                },
                {
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable)
    }
}
