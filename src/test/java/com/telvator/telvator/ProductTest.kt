/*
 * Checks the product detail screen against the fake server's products and carts: the fields and
 * parameters shown, adding to the cart and buying, the share panel, and the favourite toggle. open
 * launches the screen for a product id and waits until the name view has text, which means the
 * product has loaded. Views are reached through Kotlin synthetic properties. sharePanel wraps the
 * app's WeChat API in a dynamic proxy that records each request given to sendReq and still
 * forwards every call to the real object.
 */
package com.telvator.telvator

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.telvator.telvator.activity.LijigoumaiActivity
import com.telvator.telvator.activity.ShangpinViewActivity
import com.telvator.telvator.bean.shop.ShangpinBean
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import kotlinx.android.synthetic.main.activity_shangpin_view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

class ProductTest : AppTest() {
    private val page1 = "http://www.store.example/index/index/shangpinview/id/1.html"

    private fun open(id: Int): ShangpinViewActivity {
        val a = launch(ShangpinViewActivity::class.java, Intent(app, ShangpinViewActivity::class.java).putExtra("id", id))
        waitFor("product $id") { a.tv_name.text.isNotEmpty() }
        return a
    }

    /**
     * Gives the product ids in the buyer's cart rows (uid 1.0 as Gson reads it), as the strings
     * the rows hold.
     */
    private fun cartOfBuyer() = server.list("carts").filter { it["uid"] == 1.0 }.map { it["shangpin_id"] }

    @Test
    fun detailShowsProductAndBuys() {
        loginAs(BUYER)
        val a = open(1)
        assertEquals(listOf("热卖经典电影海报1号", "13.4元", "还有21件可以购买", "包邮", "北京 北京", "11", "1"),
            listOf(a.tv_name, a.tv_jine, a.tv_kucun, a.tv_yunfei, a.tv_city, a.tv_view, a.tv_shoucang).map { it.text.toString() })
        // parameters table: two per row
        assertEquals(listOf("编号:SP001", "类别:海报", "尺寸:11cm", "产地:中国"),
            (0 until a.tmpcanshuFlowLayout.childCount).flatMap { texts(a.tmpcanshuFlowLayout.getChildAt(it)) })
        // The parameter description opens a dialog that lists the same parameters.
        click(a.tv_canshu_desc)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("编号:SP001", "产地:中国")))
        // description HTML in the WebView
        assertTrue(shadowOf(a.zixun_web).lastLoadData.data.contains("<p>正版授权影视周边，海报。</p>"))

        click(a.addshopcart)
        waitFor("cart add") { cartOfBuyer().contains("1") }
        waitFor("toast") { lastToast() == "已加入购物车" }

        click(a.lijigoumai)
        val buy = nextStarted(a)!!
        assertEquals(LijigoumaiActivity::class.java.name, buy.component?.className)
        // The buy screen receives the whole product as a serializable ShangpinBean under "find".
        assertEquals(1, (buy.getSerializableExtra("find") as ShangpinBean).id)
    }

    @Test
    fun notLoggedInCannotAddOrBuy() {
        val a = open(1)
        click(a.addshopcart)
        assertEquals("请先登录", lastToast())
        click(a.lijigoumai)
        assertEquals("请先登录", lastToast())
        assertNull(nextStarted(a))
        // The buyer's cart still holds just product 4, so neither tap reached the server.
        assertEquals(listOf("4"), cartOfBuyer())
    }

    @Test
    fun sharePanel() {
        val sent = ArrayList<BaseReq>()
        val real = app.api!!
        // Replaces app.api for the rest of this test. Every call, not just sendReq, goes on to the
        // real API; a call without arguments is passed an empty array.
        app.api = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0] as BaseReq)
            m.invoke(real, *(args ?: arrayOf()))
        } as IWXAPI
        val a = open(1)
        click(a.btnShare)
        assertEquals(ViewGroup.VISIBLE, a.ll_share.visibility)

        click(a.iv_sharefuzhilianjie)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(page1, clip.getItemAt(0).text.toString())
        assertEquals("已复制链接", lastToast())

        click(a.iv_sharewxpy)
        click(a.iv_sharewxpyq)
        // The two taps send one request each: the session scene first, then the timeline scene.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { (it as SendMessageToWX.Req).scene })
        val msg = (sent[0] as SendMessageToWX.Req).message
        assertEquals(listOf(page1, "热卖经典电影海报1号", "正版授权海报，热卖推荐"),
            listOf((msg.mediaObject as WXWebpageObject).webpageUrl, msg.title, msg.description))

        click(a.iv_shareweibo)
        val chooser = nextStarted(a)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The weibo entry goes through the system chooser; the wrapped send intent carries the
        // text and two stream URIs.
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("热卖经典电影海报1号简介：正版授权海报，热卖推荐", share.getStringExtra(Intent.EXTRA_TEXT))
        @Suppress("DEPRECATION") assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        click(a.tv_quxiao)
        assertEquals(ViewGroup.GONE, a.ll_share.visibility)
    }

    @Test
    fun favouriteTogglesAndIsKeptPerProduct() {
        val a = open(1)
        click(a.ll_shoucang)
        // The shown count starts at 1, and each tap moves it by one along with the matching toast.
        assertEquals("2" to "已收藏", a.tv_shoucang.text.toString() to lastToast())
        click(a.ll_shoucang)
        assertEquals("1" to "已取消收藏", a.tv_shoucang.text.toString() to lastToast())
        click(a.ll_shoucang)
        // The third tap leaves product 1 favourited before the screen closes.
        a.finish()
        // kept for product 1 only: a new screen of product 1 takes it back, product 2 has none
        click(open(1).ll_shoucang)
        assertEquals("已取消收藏", lastToast())
        click(open(2).ll_shoucang)
        assertEquals("已收藏", lastToast())
        // The flag is kept under "shangpin_<id>" in the "shoucang" preferences, and product 1 ends
        // unfavourited after the fourth tap.
        assertFalse(app.getSharedPreferences("shoucang", Context.MODE_PRIVATE).getBoolean("shangpin_1", false))
    }
}
