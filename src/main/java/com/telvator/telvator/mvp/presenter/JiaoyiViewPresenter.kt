/*
 * Drives JiaoyiViewContract.View through four requests: one through JiaoyiViewModel and three
 * address operations through a LijigoumaiModel. Each method runs in the same order:
 * checkViewAttached, showLoading, subscribe to the model's Observable, then pass the Disposable to
 * addSubscription. Both callbacks call dismissLoading first. On success they then pass the result
 * to a matching setter, and on error they pass a message and code to showError. Both models are
 * created lazily and kept for the presenter's life.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.JiaoyiViewContract
import com.telvator.telvator.mvp.model.JiaoyiViewModel
import com.telvator.telvator.mvp.model.LijigoumaiModel
import com.telvator.telvator.net.exception.ExceptionHandle

/**
 *
 * 用Kotlin语言来实现RxJava调用链
 */

class JiaoyiViewPresenter : BasePresenter<JiaoyiViewContract.View>(), JiaoyiViewContract.Presenter {
    override fun requestJiaoyiView(uid: Int, password: String, id: Int) {
        // Runs before showLoading, so the BasePresenter check comes before any view call or
        // request.
        checkViewAttached()
        // mRootView is nullable, so this safe call does nothing when no view is set.
        mRootView?.showLoading()
        val disposable1 = model.requestJiaoyiView(uid, password, id)
            .subscribe(
                { res ->
                    mRootView?.let {
                        // dismissLoading runs before the setter, so the indicator opened by
                        // showLoading closes on success as it does on failure; if mRootView is
                        // null by then, let skips both calls.
                        it.dismissLoading()
                        it.setJiaoyiView(res)
                    }
                },
                { e ->
                    mRootView?.let {

                        it.dismissLoading()
                        // Kotlin evaluates arguments left to right, so ExceptionHandle.errorCode
                        // is read after handleException(e) has run on this error.
                        it.showError(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            )

        // The subscription has already started at subscribe; this registers its Disposable with
        // BasePresenter.
        addSubscription(disposable1)
    }

    //删除客户地址
    override fun delKehudizhi(uid: Int, password: String, id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Address deletion goes through dizhimodel, a LijigoumaiModel, not through model; the
        // result reaches setDelKehuDizhi.
        val disposable1 = dizhimodel.delkehudizhi(uid, password, id)
            .subscribe(
                { bean ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.setDelKehuDizhi(bean)
                    }
                },
                { e ->
                    mRootView?.let {

                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            )

        addSubscription(disposable1)
    }

    //添加客户地址
    override fun addkehudizhi(uid: Int, password: String, id: Int, kehuname: String, kehudianhua: String, kehudizhi: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable1 = dizhimodel.addkehudizhi(uid, password, id, kehuname, kehudianhua, kehudizhi)
            .subscribe(
                { res ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.setAddKehudizhi(res)
                    }
                },
                { e ->
                    mRootView?.let {

                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            )

        addSubscription(disposable1)
    }

    //请求客户地址列表
    override fun requestKehuDizhiList(uid: Int, password: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable1 = dizhimodel.requestKehuDizhiList(uid, password)
            .subscribe(
                { res ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.setKehudizhi(res)
                    }
                },
                { e ->
                    mRootView?.let {

                        it.dismissLoading()
                        it.showError(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            )

        addSubscription(disposable1)
    }




    private var nextPageUrl: String? = null
    private var keyword = ""
    private var type_id = 0
    private var page_count = 0
    /**
     * Created on first access by lazy, which is synchronized by default, so later calls reuse one
     * instance.
     */
    private val model: JiaoyiViewModel by lazy { JiaoyiViewModel() }
    /**
     * This is its own LijigoumaiModel instance, separate from the one LijigoumaiPresenter creates,
     * and it serves the three address methods.
     */
    private val dizhimodel: LijigoumaiModel by lazy { LijigoumaiModel() }
}
