package com.telvator.telvator

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvator.telvator.activity.JiaoyiViewActivity
import com.telvator.telvator.activity.MaijiazhongxinActivity
import com.telvator.telvator.activity.WodeJiaoyiActivity
import com.telvator.telvator.adapter.MaijiaJiaoyiAdapter
import com.telvator.telvator.net.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrdersTest : AppTest() {
    /** The buyer orders [count] of product [id] from seller [seller], one order each, at address 1. */
    private fun order(count: Int, id: Int = 1, seller: Int = 2) = repeat(count) {
        RetrofitManager.service.addgoumaijilu("k", 1, BUYER_PASSWORD, "$id", "1", 13.4f, 0f, 1, "13800000001", "", seller).blockingFirst()
    }

    /** The seller centre of SELLER once the buyer has ordered his product 3 [count] times, its rows shown. */
    private fun sellerCentre(count: Int): RecyclerView {
        loginAs(BUYER)
        order(count, id = 3)
        loginAs(SELLER)
        val list = launch(MaijiazhongxinActivity::class.java).findViewById<RecyclerView>(R.id.mRecyclerView_result)
        waitFor("seller's orders") { itemCount(list) == count + 1 }
        return list
    }

    @Test
    fun orderDetailShowsOrderAndProducts() {
        loginAs(BUYER)
        val a = launch(JiaoyiViewActivity::class.java, Intent(app, JiaoyiViewActivity::class.java).putExtra("id", 1))
        val shown = { texts(a.findViewById(R.id.multipleStatusView)) }
        waitFor("order 1") { shown().contains("交易id：1") }
        assertTrue(shown().containsAll(listOf("热卖经典电影海报1号", "13.4元", "1件", "热卖纪念T恤3号", "20.4元", "2件",
            "金额：54.2", "快递费：5.0", "联系电话：13800000001", "留言：请尽快发货", "已支付", "已发货 顺丰速运 SF1000001",
            "收货人姓名：王小明", "收货人地址：广东省深圳市南山区科技园1号")))
        // another buyer's order is not shown
        loginAs("13800000003")
        launch(JiaoyiViewActivity::class.java, Intent(app, JiaoyiViewActivity::class.java).putExtra("id", 1))
        waitFor("refusal") { lastToast() == "交易不存在" }
    }

    @Test
    fun myOrdersPageToTheEnd() {
        loginAs(BUYER)
        order(10)
        val a = launch(WodeJiaoyiActivity::class.java)
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView_result)
        waitFor("first page") { itemCount(list) == 10 }
        assertTrue(texts(rowAt(list, 0)).containsAll(listOf("交易id：12", "买家小王", "热卖经典电影海报1号")))
        scrollToEnd(list)
        waitFor("next page") { itemCount(list) == 12 }
        assertEquals("交易id：1", texts(rowAt(list, 11))[0])
        scrollToEnd(list)
        waitFor("end") { lastToast() == "没有更多数据！" }
        assertEquals(12, itemCount(list))
    }

    @Test
    fun sellerCentreShowsOrdersMadeByBuyers() {
        val list = sellerCentre(1)
        assertTrue(texts(rowAt(list, 0)).containsAll(listOf("交易id：3", "买家小王", "热卖纪念T恤3号", "1件", "收货人姓名：王小明")))
        assertEquals("交易id：1", texts(rowAt(list, 1))[0])
    }

    @Test
    fun sellerCentreRowsShowTheirOwnShipment() {
        val list = sellerCentre(2)
        // rows: orders 4 and 3 (not shipped), order 1 (shipped by 顺丰速运); one holder reused for several rows, as scrolling does
        val adapter = list.adapter as MaijiaJiaoyiAdapter
        val holder = adapter.onCreateViewHolder(list, 0)
        fun bind(row: Int) = adapter.onBindViewHolder(holder, row).let { texts(holder.itemView) }
        bind(0)
        assertTrue(bind(2).containsAll(listOf("已发货", "顺丰速运", "SF1000001", "已打包发出")))

        // order 3 shipped on this screen; another row bound first keeps its own shipment
        adapter.setUpdateFahuo(1, "圆通速递", "YT2000002", "今天发出")
        val other = bind(2)
        assertTrue(other.contains("顺丰速运"))
        assertFalse(other.contains("圆通速递"))
        // the shipped row shows its shipment and no ship button, on its next bind and any later one
        for (i in 1..2) {
            assertTrue(bind(1).containsAll(listOf("已发货", "圆通速递", "YT2000002", "今天发出")))
            assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.btn_fahuo).visibility)
        }
    }
}
