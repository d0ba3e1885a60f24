/*
 * Tests WebLiuLanActivity over Robolectric's WebView, which loads nothing, so history entries are
 * pushed by hand to mirror real loads. open starts the activity with the page in its "url" extra;
 * back sends a back-key press, whose return value and the activity's isFinishing show whether the
 * press was taken by the WebView's history or closed the screen. Links are fed to the page's
 * WebViewClient directly: an ordinary link is loaded in place, while an APK link is held back
 * behind a confirming dialog that then starts a view intent.
 */
package com.telvator.telvator

import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import android.webkit.WebView
import com.telvator.telvator.activity.WebLiuLanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The web page screen. */
class WebTest : AppTest() {
    private val page = "http://www.store.example/index/index/shangpinview/id/1.html"

    private fun open(): Pair<WebLiuLanActivity, WebView> {
        val web = launch(WebLiuLanActivity::class.java, Intent(app, WebLiuLanActivity::class.java).putExtra("url", page))
        return web to web.findViewById(R.id.webView)
    }

    private fun back(web: WebLiuLanActivity) =
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun loadsTheUrlAndGoesBackInHistory() {
        val (web, view) = open()
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        // Robolectric's WebView loads nothing: record each loaded page in its history, as a WebView does.
        shadowOf(view).pushEntryToHistory(page)
        val link = "http://www.store.example/index/index/shangpinview/id/2.html"
        // true means the client handled the link itself, loading it into the same WebView, as
        // lastLoadedUrl then shows.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        assertEquals(link, shadowOf(view).lastLoadedUrl)
        shadowOf(view).pushEntryToHistory(link)
        // With two history entries, back is consumed by going back to the first page.
        assertTrue(back(web))
        assertEquals(page, view.url)
        assertFalse(web.isFinishing)
        // With no history left, back closes the screen.
        back(web)
        assertTrue(web.isFinishing)
    }

    @Test
    fun apkLinkAsksBeforeDownload() {
        val (web, view) = open()
        val apk = "http://www.update-host.example/download/telvator.apk"
        // The APK link is consumed without loading anything: lastLoadedUrl stays the page, and no
        // activity starts until the dialog is confirmed.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, apk))
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        assertNull(nextStarted(web))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("APK"))
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        val download = nextStarted(web)!!
        // Confirming starts an ACTION_VIEW intent whose data is the APK URL.
        assertEquals(Intent.ACTION_VIEW to apk, download.action to download.dataString)
    }

    @Test
    fun shareMenuOffersWeChatFriendAndMoments() {
        val (web, _) = open()
        click(web.findViewById(R.id.btnShare))
        // Exactly two items, in this order: friend first, then moments.
        assertEquals(listOf(R.id.wxfx, R.id.wxpyqfx), (0 until web.menu.size()).map { web.menu.getItem(it).itemId })
        assertEquals(listOf("分享给微信好友", "分享到微信朋友圈"), (0 until web.menu.size()).map { web.menu.getItem(it).title.toString() })
    }
}
