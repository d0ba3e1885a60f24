/*
 * Forwards five operations to a lazily created LijigoumaiModel and reports their results to
 * LijigoumaiContract.View. Every method runs checkViewAttached, showLoading and subscribe, then
 * passes the Disposable to addSubscription. Each callback calls dismissLoading before either a
 * view setter or showError. showError gets the message from ExceptionHandle.handleException and
 * the code from ExceptionHandle.errorCode. The three address methods match those in
 * JiaoyiViewPresenter call for call, including the view setters they invoke.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.LijigoumaiContract
import com.telvator.telvator.mvp.model.LijigoumaiModel
import com.telvator.telvator.net.exception.ExceptionHandle

/**
 *
 * 用Kotlin语言来实现RxJava调用链
 */

class LijigoumaiPresenter : BasePresenter<LijigoumaiContract.View>(),
    LijigoumaiContract.Presenter {

    //添加购买记录
    override fun addgoumaijilu(
        uid: Int, password: String, shangpin_id: String, shuliang: String, jine: Float,
        kuaidifei: Float, dizhi_id: Int, lxdh: String, liuyan: String, maijiauid: Int
    ) {

        checkViewAttached()
        mRootView?.showLoading()
        // All ten arguments go to the model unchanged and in declared order; jine and kuaidifei
        // stay Float, so no rounding or conversion happens here.
        val disposable1 = model.addgoumaijilu(
            uid,
            password,
            shangpin_id,
            shuliang,
            jine,
            kuaidifei,
            dizhi_id,
            lxdh,
            liuyan,
            maijiauid
        )
            .subscribe(
                { bean ->
                    mRootView?.let {
                        // dismissLoading comes before setAddGoumaijilu, so the indicator from
                        // showLoading closes before the result is handled; if mRootView is null,
                        // neither call runs.
                        it.dismissLoading()
                        it.setAddGoumaijilu(bean)
                    }
                },
                { e ->
                    mRootView?.let {

                        it.dismissLoading()
                        // handleException(e) is evaluated before errorCode is read, by Kotlin's
                        // left-to-right argument order.
                        it.showError(
                            ExceptionHandle.handleException(e),
                            ExceptionHandle.errorCode
                        )
                    }
                }
            )

        // Without this line, nothing in the presenter would keep a reference to the Disposable.
        addSubscription(disposable1)
    }

    // 删除购物车
    override fun delShopCart(uid: Int, password: String, id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // uid, password and id are forwarded unchanged, and the result goes to setDelShopcart.
        val disposable1 = model.delShopCart(uid, password, id)
            .subscribe(
                { bean ->
                    mRootView?.let {
                        it.dismissLoading()
                        it.setDelShopcart(bean)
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

    //删除客户地址
    override fun delKehudizhi(uid: Int, password: String, id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // This is the same model call and view setter as JiaoyiViewPresenter.delKehudizhi, which
        // reaches it through its dizhimodel field.
        val disposable1 = model.delkehudizhi(uid, password, id)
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
    override fun addkehudizhi(
        uid: Int,
        password: String,
        id: Int,
        kehuname: String,
        kehudianhua: String,
        kehudizhi: String
    ) {
        checkViewAttached()
        mRootView?.showLoading()
        // The six arguments pass straight through; this presenter does no checks on kehuname,
        // kehudianhua or kehudizhi before the request.
        val disposable1 = model.addkehudizhi(uid, password, id, kehuname, kehudianhua, kehudizhi)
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
        // Only uid and password are sent, and the result goes to setKehudizhi on success.
        val disposable1 = model.requestKehuDizhiList(uid, password)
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
     * Built on first use through lazy and shared by all five methods of this presenter.
     */
    private val model: LijigoumaiModel by lazy { LijigoumaiModel() }
}
