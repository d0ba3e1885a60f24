/*
 * Requests banner data from MainModel for one combination of category_id, qukuaibianhao and dan.
 * It passes the resulting list to the attached view and shows a loading state around the call.
 */
package com.telvator.telvator.mvp.presenter

import com.telvator.telvator.base.BasePresenter
import com.telvator.telvator.mvp.contract.MainContract
import com.telvator.telvator.mvp.model.MainModel
import com.telvator.telvator.net.exception.ExceptionHandle

import io.reactivex.functions.Consumer

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    private val mainModel by lazy { MainModel() }

    override fun requestBannerData(category_id: Int, qukuaibianhao: Int, dan: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable1 = mainModel.requestBannerData(category_id,qukuaibianhao, dan)
                .subscribe(Consumer { lists ->
                    mRootView?.run {
                        dismissLoading()
                        setBannerData(lists)
                    }
                }, Consumer { throwable ->
                    mRootView?.run {
                        dismissLoading()
                        showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
                    }
                })
        addSubscription(disposable1)
    }

}
