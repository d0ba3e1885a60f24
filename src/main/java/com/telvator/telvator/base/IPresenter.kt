/*
 * Presenter lifecycle: attach a view before requests, detach when done.
 */
package com.telvator.telvator.base

interface IPresenter<in V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()
}
