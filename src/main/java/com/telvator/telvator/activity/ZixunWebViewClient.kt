package com.telvator.telvator.activity

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client of the product description WebView: a tapped link opens in WebLiuLanActivity
 * (under its "url" extra) instead of inside the description.
 */
class ZixunWebViewClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return openLink(view, request.url.toString())
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return openLink(view, url)
    }

    private fun openLink(view: WebView, url: String): Boolean {
        view.context.startActivity(Intent(view.context, WebLiuLanActivity::class.java).putExtra("url", url))
        return true
    }
}
