package com.telvator.telvator

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvator.telvator.activity.CartJiesuanActivity
import com.telvator.telvator.bean.shop.ShopCartXuanzeList
import com.telvator.telvator.fragment.CartFragment
import com.telvator.telvator.net.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A phone of 360 x 800 dp: a cart of a few rows fits on it, one of thirteen does not. */
@Config(qualifiers = "w360dp-h800dp")
class CartTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    /** The cart tab of the buyer, whose cart holds product 4 (seller 3, 23.9) x1 and the [added] products. */
    private fun cart(vararg added: Int): View {
        loginAs(BUYER)
        for (id in added) RetrofitManager.service.addshopcart("k", 1, BUYER_PASSWORD, id).blockingFirst()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        click(main.findViewById(R.id.tv_tab_cart))
        val v = (main.supportFragmentManager.findFragmentByTag("cart") as CartFragment).requireView()
        list = v.findViewById(R.id.mRecyclerView)
        waitFor("cart") { itemCount(list) == server.list("carts").count { it["uid"] == 1.0 } }
        // the tab asks for the cart as it is made and again as it starts: a tap waits for both answers
        waitFor("both cart answers") { server.hits("https:app/shop/shopcart") == 2 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        return v
    }

    private fun total(vararg parts: Float) = "合计：" + parts.fold(0f) { s, x -> s + x } + "元"

    private fun waitTotal(v: View, expected: String) {
        val heji = v.findViewById<TextView>(R.id.tv_heji)
        runCatching { waitFor("total", 5000, stepMs = 20) { heji.text.toString() == expected } }
        assertEquals(expected, heji.text.toString())
    }

    private fun quantity(row: Int) = rowAt(list, row).findViewById<Button>(R.id.btnshuliang).text.toString()

    @Test
    fun cartSelectQuantityDeleteAndCheckout() {
        val v = cart(1, 1)
        assertEquals(listOf("热卖金属徽章4号", "热卖经典电影海报1号"), (0..1).map { rowAt(list, it).findViewById<TextView>(R.id.tv_name).text.toString() })
        waitTotal(v, total(1 * 23.9f, 2 * 13.4f))
        // deselect the first
        click(rowAt(list, 0))
        waitTotal(v, total(2 * 13.4f))
        // quantity +/-
        click(rowAt(list, 1).findViewById(R.id.btnjia))
        click(rowAt(list, 1).findViewById(R.id.btnjia))
        waitTotal(v, total(4 * 13.4f))
        assertEquals("4", quantity(1))
        click(rowAt(list, 1).findViewById(R.id.btnjian))
        waitTotal(v, total(3 * 13.4f))
        // the chosen quantity stays when the row is toggled off and on
        click(rowAt(list, 1))
        waitTotal(v, total())
        click(rowAt(list, 1))
        waitTotal(v, total(3 * 13.4f))
        assertEquals("3", quantity(1))
        // select all turns all off, then all on
        click(v.findViewById(R.id.tv_quanxuan))
        waitTotal(v, total())
        click(v.findViewById(R.id.btn_jiesuan))
        assertEquals("请选择结算的商品！" to null, lastToast() to nextStarted(main))
        click(v.findViewById(R.id.iv_quanxuan))
        waitTotal(v, total(1 * 23.9f, 3 * 13.4f))

        click(v.findViewById(R.id.btn_jiesuan))
        val next = nextStarted(main)!!
        assertEquals(CartJiesuanActivity::class.java.name, next.component?.className)
        assertEquals(listOf(Triple("4", true, 1), Triple("1", true, 3)), chosen(next))

        // a deleted row leaves the total and the checkout
        click(rowAt(list, 0).findViewById(R.id.iv_del))
        waitFor("deleted") { itemCount(list) == 1 }
        assertEquals(listOf("1"), server.list("carts").filter { it["uid"] == 1.0 }.map { it["shangpin_id"] })
        waitTotal(v, total(3 * 13.4f))
        click(v.findViewById(R.id.btn_jiesuan))
        assertEquals(listOf(Triple("1", true, 3)), chosen(nextStarted(main)!!))
    }

    @Test
    fun aLongCartCountsEveryRowAndKeepsEachChoice() {
        val v = cart(1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13)
        val prices = RetrofitManager.service.getShopCart("k", 1, BUYER_PASSWORD).blockingFirst().data.map { it.shuoliang * it.shangpin.jine }
        // rows never shown count too
        waitTotal(v, total(*prices.toFloatArray()))
        // a row taken off stays off when it is scrolled away and back
        click(rowAt(list, 0))
        waitTotal(v, total(*prices.drop(1).toFloatArray()))
        scrollToEnd(list)
        assertFalse(rowAt(list, 0).findViewById<RadioButton>(R.id.radioXuanze).isChecked)
        waitTotal(v, total(*prices.drop(1).toFloatArray()))
        // select all off while the last row is off screen, then one row on: the choice stays, for the rows below too
        click(v.findViewById(R.id.tv_quanxuan))
        waitTotal(v, total())
        click(rowAt(list, 2))
        waitTotal(v, total(prices[2]))
        scrollToEnd(list)
        waitTotal(v, total(prices[2]))
        click(v.findViewById(R.id.btn_jiesuan))
        assertEquals(prices.indices.map { it == 2 }, chosen(nextStarted(main)!!).map { it.second })
        // the cart requests, with the password, go over TLS only
        assertEquals(0, server.hits("http:app/shop/shopcart"))
    }

    @Test
    fun deletesAndPullsKeepTheListRightWhenAnswersAreLateRefusedOrFail() {
        val v = cart(1, 2)
        val refresh = v.findViewById<View>(R.id.mRefreshLayout)
        // two deletes tapped before either is answered: each takes its own row
        val first = rowAt(list, 0).findViewById<View>(R.id.iv_del)
        val second = rowAt(list, 1).findViewById<View>(R.id.iv_del)
        first.performClick()
        second.performClick()
        waitFor("both deleted") { itemCount(list) == 1 }
        assertEquals(listOf("2"), server.list("carts").filter { it["uid"] == 1.0 }.map { it["shangpin_id"] })
        assertEquals("热卖角色手办2号", rowAt(list, 0).findViewById<TextView>(R.id.tv_name).text.toString())

        // the stored password is no longer right: a refused delete keeps its row, a refused pull ends
        app.userInfo!!.password = "wrong"
        controller.pause().stop().start().resume()
        waitFor("the refused reload") { lastToast() == "用户名或密码错误" }
        ShadowToast.reset()
        click(rowAt(list, 0).findViewById(R.id.iv_del))
        waitFor("the refused delete") { lastToast() == "用户名或密码错误" }
        assertEquals(1, itemCount(list))
        pullEnds(refresh, "the refused pull ended")
        // a pull that cannot reach the server ends too
        server.setOffline(true)
        try {
            pullEnds(refresh, "the failed pull ended")
        } finally {
            server.setOffline(false)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun chosen(checkout: Intent) = (checkout.getSerializableExtra("isXuanzeList") as HashMap<Int, ShopCartXuanzeList>)
        .values.map { Triple(it.item.shangpin_id, it.xuanze, it.shuliang) }

    @Test
    fun selectAllAndTotalsLeaveSoldOutOutAndQuantityStopsAtStock() {
        // product 2 (16.9) sold out; product 1 (13.4) in the cart at its whole stock of 21
        RetrofitManager.service.addgoumaijilu("k", 1, BUYER_PASSWORD, "2", "22", 1f, 0f, 1, "1", "", 3).blockingFirst()
        val v = cart(2, *IntArray(21) { 1 })
        waitTotal(v, total(1 * 23.9f, 21 * 13.4f))
        click(rowAt(list, 1))
        assertEquals("已经卖完了", lastToast())
        click(rowAt(list, 2).findViewById(R.id.btnjia))
        assertEquals("数量最多不能超过库存" to "21", lastToast() to quantity(2))
        click(v.findViewById(R.id.tv_quanxuan))
        waitTotal(v, total())
        click(v.findViewById(R.id.tv_quanxuan))
        waitTotal(v, total(1 * 23.9f, 21 * 13.4f))
        click(v.findViewById(R.id.btn_jiesuan))
        @Suppress("UNCHECKED_CAST")
        val chosen = nextStarted(main)!!.getSerializableExtra("isXuanzeList") as HashMap<Int, ShopCartXuanzeList>
        assertEquals(listOf(true, false, true), (0..2).map { chosen[it]!!.xuanze })
    }
}
