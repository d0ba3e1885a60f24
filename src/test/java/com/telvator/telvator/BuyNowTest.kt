/*
 * Tests LijigoumaiActivity, the buy-now screen, for the buyer with uid 1, against the test
 * server's address, product and order tables. Each test opens the screen with a "find" fetched
 * through RetrofitManager, in the same way the product screen passes it, then waits until the
 * chosen address is shown. Checks are made on both the widgets and the server lists, covering
 * adding, editing, deleting and picking addresses, quantity limits, the order that is placed, and
 * how the back key closes the address panel.
 */
package com.telvator.telvator

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.telvator.telvator.activity.JiaoyiViewActivity
import com.telvator.telvator.activity.LijigoumaiActivity
import com.telvator.telvator.net.RetrofitManager
import kotlinx.android.synthetic.main.activity_lijigoumai.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BuyNowTest : AppTest() {
    /** The buy-now screen for product [id] (kucun 21 for product 1), opened with its "find" as the product screen does. */
    private fun buy(id: Int = 1): LijigoumaiActivity {
        loginAs(BUYER)
        // blockingFirst runs the request on the test thread, so the extra is ready before the
        // activity starts.
        val find = RetrofitManager.service.getShangpinFind("k", id).blockingFirst().find
        val a = launch(LijigoumaiActivity::class.java, Intent(app, LijigoumaiActivity::class.java).putExtra("find", find))
        // A non-empty name shows that the address list has loaded and a default address has been
        // chosen.
        waitFor("addresses") { a.tv_kehuname.text.isNotEmpty() }
        return a
    }

    /**
     * Server numbers are Double, so uid 1 is matched as 1.0.
     */
    private fun addressesOfBuyer() = server.list("addresses").filter { it["uid"] == 1.0 }

    @Test
    fun addressesAndOrder() {
        val a = buy()
        // The contact-phone field is filled in from the chosen address's phone, so it repeats the
        // second value.
        assertEquals(listOf("王小明", "13800000011", "13800000011"), listOf(a.tv_kehuname.text, a.tv_kehudianhua.text, a.et_lxdh.text).map { it.toString() })
        click(a.btnDizhiMore)
        // The buyer starts with two addresses.
        assertEquals(2, itemCount(a.mRecyclerView_dizhi))

        // add
        addAddress(a, "赵六", "13900000009", "江苏省南京市鼓楼区4号")
        // The new address gets id 4, the next free id after the three addresses in the fixture,
        // and it becomes the chosen address.
        waitFor("added") { itemCount(a.mRecyclerView_dizhi) == 3 && a.tv_kehuname.text.toString() == "赵六" }
        assertEquals("江苏省南京市鼓楼区4号", addressesOfBuyer().single { it["id"] == 4.0 }["kehudizhi"])
        assertEquals("赵六", a.tv_kehuname.text.toString())
        assertEquals(View.GONE, a.ff_adddizhi.visibility)

        // edit the new one (first row: newest first)
        click(rowAt(a.mRecyclerView_dizhi, 0).findViewById(R.id.iv_edit))
        assertEquals("赵六", a.et_add_kehuname.text.toString())
        a.et_add_kehudizhi.setText("江苏省南京市鼓楼区5号")
        click(a.btnAddDizhiQueren)
        waitFor("edited") { a.tv_kehudizhi.text.toString() == "江苏省南京市鼓楼区5号" }
        assertEquals("江苏省南京市鼓楼区5号", addressesOfBuyer().single { it["id"] == 4.0 }["kehudizhi"])
        assertEquals(3, addressesOfBuyer().size)

        // delete address 2 (second row)
        click(rowAt(a.mRecyclerView_dizhi, 1).findViewById(R.id.iv_del))
        waitFor("deleted") { itemCount(a.mRecyclerView_dizhi) == 2 }
        // Deleting address 2 leaves ids 4 and 1; the set comparison ignores the order of rows.
        assertEquals(setOf(4.0, 1.0), addressesOfBuyer().map { it["id"] }.toSet())

        // pick address 1 (now the second row): shown, and the panel closes
        click(rowAt(a.mRecyclerView_dizhi, 1))
        assertEquals("13800000001", a.tv_kehudianhua.text.toString())
        assertEquals(View.GONE, a.ff_dizhiarr.visibility)

        // One tap on plus raises the quantity from 1 to 2, so the order amount is 2 x 13.4 = 26.8.
        click(a.btnjia)
        a.et_liuyan.setText("周末送")
        click(a.btnQuerengoumai)
        waitFor("order") { lastToast() == "下单成功" }
        // The fixture holds two orders, so the new one is at index 2; ids and quantities are
        // stored as strings and the other values as Double.
        val order = server.list("orders")[2]
        assertEquals(listOf(1.0, 2.0, "1", "2", 26.8, 1.0, "13800000001", "周末送"),
            listOf("uid", "maijiauid", "shangpin_id", "shuliang", "jine", "dizhi_id", "lxdh", "liuyan").map { order[it] })
        // Stock for product 1 falls from 21 to 19 after ordering 2.
        assertEquals(19.0, server.list("products")[0]["kucun"])
        val next = nextStarted(a)!!
        // The new order's id, 3, is passed to the order-detail screen.
        assertEquals(JiaoyiViewActivity::class.java.name to 3, next.component?.className to next.getIntExtra("id", 0))
        val detail = launch(JiaoyiViewActivity::class.java, next)
        waitFor("order detail") { texts(detail.window.decorView).contains("金额：26.8") }
    }

    @Test
    fun addressNeedsEveryField() {
        val a = buy()
        click(a.btnAddDizhi)
        val fields = listOf(a.et_add_kehuname, a.et_add_kehudianhua, a.et_add_kehudizhi)
        // Pass i fills only the fields before i with "x", so the first empty field decides the
        // toast: name at i=0, phone at i=1, address at i=2.
        for ((i, toast) in listOf("收货人姓名不能为空！", "收货人电话不能为空！", "收货人地址不能为空！").withIndex()) {
            fields.forEachIndexed { j, f -> f.setText(if (j < i) "x" else "") }
            click(a.btnAddDizhiQueren)
            assertEquals(toast, lastToast())
        }
        assertEquals(View.VISIBLE, a.ff_adddizhi.visibility)
        // After all three refusals the form is still open and the server still holds exactly the
        // buyer's two addresses.
        assertEquals(2, addressesOfBuyer().size)
    }

    @Test
    fun quantityStaysWithinStock() {
        val a = buy()
        // Minus at 1 keeps the quantity at 1 and shows the minimum toast.
        click(a.btnjian)
        assertEquals("1" to "至少购买一件  ", a.et_shuliang.text.toString() to lastToast())
        // Stock is 21: from 20, plus gives 21, a second plus is refused, and minus gives 20.
        a.et_shuliang.setText("20")
        click(a.btnjia)
        assertEquals("21", a.et_shuliang.text.toString())
        click(a.btnjia)
        assertEquals("21" to "不能超过库存数量！", a.et_shuliang.text.toString() to lastToast())
        click(a.btnjian)
        assertEquals("20", a.et_shuliang.text.toString())
        // a typed quantity over the stock is refused at confirm
        a.et_shuliang.setText("22")
        click(a.btnQuerengoumai)
        assertEquals("请填写数量不能大于可购买数", lastToast())
        // a cleared quantity is no quantity: refused at confirm, and +/- go on from nothing
        a.et_shuliang.setText("")
        click(a.btnQuerengoumai)
        assertEquals("请填写数量", lastToast())
        click(a.btnjian)
        assertEquals("" to "至少购买一件  ", a.et_shuliang.text.toString() to lastToast())
        click(a.btnjia)
        assertEquals("1", a.et_shuliang.text.toString())
        // None of the refused confirms placed an order; the fixture's two orders remain.
        assertEquals(2, server.list("orders").size)
    }

    @Test
    fun anAddressAddedToNoneShowsInTheList() {
        // This user has no addresses, so the screen opens with the no-address toast instead of a
        // chosen address.
        loginAs("13800000003")
        val find = RetrofitManager.service.getShangpinFind("k", 1).blockingFirst().find
        val a = launch(LijigoumaiActivity::class.java, Intent(app, LijigoumaiActivity::class.java).putExtra("find", find))
        waitFor("no address yet") { lastToast() == "您还没有地址请添加新地址" }
        addAddress(a, "赵六", "13900000009", "江苏省南京市鼓楼区4号")
        waitFor("the address listed and chosen") { itemCount(a.mRecyclerView_dizhi) == 1 && a.tv_kehuname.text.toString() == "赵六" }
    }

    @Test
    fun backClosesAddressPanelFirst() {
        val a = buy()
        click(a.btnDizhiMore)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back is consumed, returning true, and only closes the address panel; the
        // second back finishes the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(View.GONE, a.ff_dizhiarr.visibility)
        assertFalse(a.isFinishing)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(a.isFinishing)
    }
}
