package com.telvator.telvator.base

/**
 * attachView takes any IBaseView, since SplashActivity attaches itself typed as IBaseView; the
 * presenter keeps it as its own view type V.
 */
interface IPresenter<in V : IBaseView> {

    fun attachView(mRootView: IBaseView)

    fun detachView()
}
