package com.telvator.telvator

import android.content.Intent
import com.telvator.telvator.activity.CartJiesuanActivity
import com.telvator.telvator.activity.WodeJiaoyiActivity
import com.telvator.telvator.bean.shop.ShopCartBean
import com.telvator.telvator.bean.shop.ShopCartXuanzeList
import com.telvator.telvator.net.RetrofitManager
import kotlinx.android.synthetic.main.activity_cart_jiesuan.*
import org.junit.Assert.assertEquals
import org.junit.Test

class CheckoutTest : AppTest() {
    /** The checkout screen for the cart of user [uid], all of it chosen but what [leaveOut] names, as CartFragment opens it. */
    private fun checkout(uid: Int, password: String, leaveOut: (ShopCartBean) -> Boolean = { false }): CartJiesuanActivity {
        val cart = RetrofitManager.service.getShopCart("k", uid, password).blockingFirst().data
        // the selection as CartFragment hands it on: position -> (selected, quantity, item)
        val chosen = HashMap<Int, ShopCartXuanzeList>()
        cart.forEachIndexed { i, c -> chosen[i] = ShopCartXuanzeList(i, !leaveOut(c), c.shuoliang, c) }
        return launch(CartJiesuanActivity::class.java, Intent(app, CartJiesuanActivity::class.java).putExtra("isXuanzeList", chosen))
    }

    @Test
    fun oneOrderPerSellerAndCartEmptied() {
        loginAs(BUYER)
        // cart: product 4 (seller 3, 23.9, post 5) x1, 1 (seller 2, 13.4, free post) x2, 2 (seller 3, 16.9, post 7) x1, 3 (seller 2) x1
        for (id in listOf(1, 1, 2, 3)) RetrofitManager.service.addshopcart("k", 1, BUYER_PASSWORD, id).blockingFirst()
        // product 3 not selected
        val a = checkout(1, BUYER_PASSWORD) { it.shangpin_id == "3" }
        waitFor("address") { a.tv_kehuname.text.isNotEmpty() }

        assertEquals(listOf("热卖金属徽章4号", "热卖经典电影海报1号", "热卖角色手办2号"),
            (0 until a.mFlowLayout.childCount).map { texts(a.mFlowLayout.getChildAt(it))[0] })
        assertEquals("合计：" + (1 * 23.9f + 2 * 13.4f + 1 * 16.9f) + "元", a.tv_zongji.text.toString())
        assertEquals(setOf(2, 3), a.uidXuanzeList.keys)

        click(a.btnQuerengoumai)
        waitFor("both orders") { lastToast() == "不同卖家生成不同订单：卖家1下单成功卖家2下单成功" }
        val orders = server.list("orders").drop(2).associateBy { it["maijiauid"] }
        assertEquals(setOf(2.0, 3.0), orders.keys)
        // per seller: its products and quantities; post is the highest fee of its products without free post
        assertEquals(listOf("1", "2", 0.0), listOf("shangpin_id", "shuliang", "kuaidifei").map { orders[2.0]!![it] })
        assertEquals(listOf("4,2", "1,1", 7.0), listOf("shangpin_id", "shuliang", "kuaidifei").map { orders[3.0]!![it] })
        assertEquals(26.8, orders[2.0]!!["jine"] as Double, 0.01)
        assertEquals(2.0, orders[3.0]!!["dizhi_id"])

        // once both orders are made the ordered items leave the cart, then the screen closes
        waitFor("the screen closed") { a.isFinishing }
        assertEquals(listOf("3"), server.list("carts").filter { it["uid"] == 1.0 }.map { it["shangpin_id"] })
        assertEquals(WodeJiaoyiActivity::class.java.name, nextStarted(a)?.component?.className)
    }

    @Test
    fun aRefusedOrderKeepsTheCart() {
        loginAs(BUYER)
        RetrofitManager.service.addshopcart("k", 1, BUYER_PASSWORD, 2).blockingFirst()
        val a = checkout(1, BUYER_PASSWORD)
        waitFor("address") { a.tv_kehuname.text.isNotEmpty() }
        // product 2 sells out meanwhile: the server refuses the order of its seller
        RetrofitManager.service.addgoumaijilu("k", 1, BUYER_PASSWORD, "2", "22", 1f, 0f, 1, "1", "", 3).blockingFirst()
        val carts = server.list("carts")
        click(a.btnQuerengoumai)
        waitFor("the refusal") { lastToast() == "不同卖家生成不同订单：卖家1热卖角色手办2号库存不足" }
        assertEquals(carts, server.list("carts"))
    }

    @Test
    fun aDeletedChosenAddressIsNotOrderedWith() {
        loginAs(BUYER)
        val a = checkout(1, BUYER_PASSWORD)
        waitFor("address") { a.tv_kehuname.text.isNotEmpty() }
        // the first row is the chosen address
        click(a.btnDizhiMore)
        click(rowAt(a.mRecyclerView_dizhi, 0).findViewById(R.id.iv_del))
        waitFor("deleted") { itemCount(a.mRecyclerView_dizhi) == 1 }
        assertEquals("", a.tv_kehuname.text.toString())
        click(a.btnQuerengoumai)
        assertEquals("请选择收货人信息", lastToast())
        assertEquals(2, server.list("orders").size)
    }
}
