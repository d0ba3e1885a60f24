/*
 * Fetches the user's cart and deletes a cart entry, both keyed by uid and password, subscribing to
 * the stream ShopCartModel returns and reporting the outcome to the attached view. Each request
 * shows loading before subscribing and dismisses it in both callbacks, so the indicator is cleared
 * whether the call succeeds or fails. The disposable goes to addSubscription in BasePresenter, and
 * nothing reaches the view once mRootView is null.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.ShopCartContract
import com.telvator.telvator.mvp.model.ShopCartModel
import com.telvator.telvator.net.exception.ExceptionHandle

class ShopCartPresenter : BasePresenter<ShopCartContract.View>(), ShopCartContract.Presenter {
    private var nextPageUrl: String? = null
    private var keyword = ""
    private var type_id = 0
    private var page_count = 0
    private val model: ShopCartModel by lazy { ShopCartModel() }

    override fun requestShopCart(uid: Int, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.requestShopCart(uid, password)
            .subscribe(
                { res ->
                    mRootView?.run {
                        dismissLoading()
                        setShopCart(res)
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

    /**
     * The id picks the entry to remove; the result goes to setDelShopcart, and the cart is not
     * fetched again here.
     */
    override fun delShopCart(uid: Int, password: String, id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = model.delShopCart(uid, password, id)
            .subscribe(
                { res ->
                    mRootView?.run {
                        dismissLoading()
                        setDelShopcart(res)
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
