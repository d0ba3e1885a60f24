/*
 * Loading callbacks shared by the views that presenters drive.
 */
package com.telvator.telvator.base

interface IBaseView {

    fun showLoading()

    fun dismissLoading()
}
