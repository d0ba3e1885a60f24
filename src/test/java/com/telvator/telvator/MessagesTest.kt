/*
 * Exercises the buyer's messages list, the message detail screen and the one-to-one chat against
 * the fake server's "messages" and "users" tables. Most tests log in with loginAs, launch a
 * screen, and then wait for the RecyclerView's item count to reach a page: ten rows first, then
 * the rest after scrolling to the end. Expected values come from the server's own records, where
 * Gson has read every number as Double, so ids, uids and flags are compared with 1.0, 5.0 and so
 * on. The refusal cases change the in-memory user's password so that the server rejects the
 * requests that follow.
 */
package com.telvator.telvator

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telvator.telvator.activity.MaijiaXiaoxiActivity
import com.telvator.telvator.activity.XiaoXiActivity
import com.telvator.telvator.activity.XiaoxiViewActivity
import com.telvator.telvator.adapter.XiaoxiListAdapter
import com.telvator.telvator.bean.UserInfo
import com.telvator.telvator.bean.xiaoxi.Xiaoxi
import com.telvator.telvator.utils.Tools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MessagesTest : AppTest() {
    private fun messages() = server.list("messages")

    private fun chat(touid: Int, type: Int) =
        launch(MaijiaXiaoxiActivity::class.java, Intent(app, MaijiaXiaoxiActivity::class.java).putExtra("touid", touid).putExtra("type", type))

    /** The buyer's messages list, its first page shown. */
    private fun messagesList(): Pair<XiaoXiActivity, RecyclerView> {
        loginAs(BUYER)
        val activity = launch(XiaoXiActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView_result)
        waitFor("first page") { itemCount(list) == 10 }
        return activity to list
    }

    @Test
    fun messagesListPagesRefreshesAndOpensByType() {
        val (activity, list) = messagesList()
        // newest first: the chat message from seller 3 (type 3) opens the chat with him as a buyer (type 4)
        click(rowAt(list, 0))
        // The !! fails the test when the tap started nothing.
        val toChat = nextStarted(activity)!!
        assertEquals(MaijiaXiaoxiActivity::class.java.name, toChat.component?.className)
        assertEquals(listOf(3, 4), listOf(toChat.getSerializableExtra("touid"), toChat.getSerializableExtra("type")))
        // position 7 is system message 9 (type 1): the detail screen with the message
        click(rowAt(list, 7))
        val toView = nextStarted(activity)!!
        assertEquals(XiaoxiViewActivity::class.java.name, toView.component?.className)
        assertEquals(9, toView.getIntExtra("id", 0))
        // The detail screen gets the whole message as JSON, so decoding the extra gives back the
        // row's title.
        assertEquals("系统通知9", Gson().fromJson(toView.getStringExtra("xiaoxiJson"), Xiaoxi::class.java).title)

        scrollToEnd(list)
        waitFor("next page") { itemCount(list) == 16 }
        // the unread dot, newest first, read row by row while scrolling back up (rows are reused)
        val unread = messages().filter { it["t_uid"] == 1.0 }.sortedByDescending { it["addtime"] as Double }.map { it["isnew"] == 0.0 }
        // Rows are read from 15 down to 0 so each is laid out as the list scrolls back, then the
        // list is reversed to newest first. A dot counts as shown only when it is visible and has
        // a drawable.
        assertEquals(unread, (15 downTo 0).map { rowAt(list, it).findViewById<ImageView>(R.id.icon_im_red).let { dot -> dot.visibility == View.VISIBLE && dot.drawable != null } }.reversed())
        val refresh = activity.findViewById<View>(R.id.mRefreshLayout)
        // Dragging from 5% to 95% of the layout's height is a pull-down refresh, which brings the
        // list back to its first ten rows.
        swipe(refresh, refresh.height * 0.05f, refresh.height * 0.95f)
        waitFor("refreshed first page") { itemCount(list) == 10 }
    }

    @Test
    fun markingARowReadHidesItsDotOnly() {
        val (_, list) = messagesList()
        fun dot(row: Int) = rowAt(list, row).findViewById<View>(R.id.icon_im_red).visibility
        // the three newest are unread
        (list.adapter as XiaoxiListAdapter).setUpdateZhishu(1)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { dot(it) })
        scrollToEnd(list)
        assertEquals(View.GONE, dot(1))
    }

    @Test
    fun unreadMessageOfAUserWithNoStoredPasswordAsksWithTheFallback() {
        loginAs(BUYER)
        // Passes the buyer's server record through Gson without its password field, so the app
        // holds a user with no password.
        app.userInfo = Gson().fromJson(Gson().toJson(server.list("users").first { it["mobile"] == BUYER } - "password"), UserInfo::class.java)
        val unread = messages().first { it["id"] == 5.0 }
        launch(XiaoxiViewActivity::class.java, Intent(app, XiaoxiViewActivity::class.java).putExtra("id", 5).putExtra("xiaoxiJson", Gson().toJson(unread)))
        waitFor("the server's refusal") { lastToast() == "用户名或密码错误" }
        assertEquals(0.0, messages().first { it["id"] == 5.0 }["isnew"])
    }

    @Test
    fun messageDetailShowsAndMarksUnreadRead() {
        loginAs(BUYER)
        val unread = messages().first { it["id"] == 5.0 }
        assertEquals(0.0, unread["isnew"])
        val intent = Intent(app, XiaoxiViewActivity::class.java).putExtra("id", 5).putExtra("xiaoxiJson", Gson().toJson(unread))
        val activity = launch(XiaoxiViewActivity::class.java, intent)
        // The wait needs both the server's flag and the toast, so it passes only after the app has
        // handled the server's answer.
        waitFor("marked read") { messages().first { it["id"] == 5.0 }["isnew"] == 1.0 && lastToast() == "消息已读" }
        assertTrue(texts(activity.window.decorView).containsAll(listOf("系统通知5", "这是第5条系统通知：欢迎使用ip商城。", "系统消息")))
    }

    @Test
    fun chatShowsHistoryPagesAndSends() {
        loginAs(BUYER)
        val activity = chat(2, 4)
        val list = activity.findViewById<RecyclerView>(R.id.mRecyclerView_result)
        waitFor("history") { itemCount(list) == 10 }
        scrollToEnd(list)
        waitFor("next page") { itemCount(list) == 12 }
        // each row's time label follows the row above it, whichever rows were bound before: the top row shows its date
        val history = messages().filter { it["type"] == 3.0 || it["type"] == 4.0 }.filter { setOf(it["f_uid"], it["t_uid"]) == setOf(1.0, 2.0) }
            .sortedByDescending { it["id"] as Double }.map { (it["addtime"] as Double).toLong() * 1000 }
        // history holds the chat messages (types 3 and 4) between uids 1 and 2, newest id first
        // like the list. Server times are in seconds and Tools.showTime takes milliseconds, hence
        // the * 1000 above.
        assertTrue(texts(rowAt(list, 0)).contains(Tools.showTime(history[0], "yyyy-MM-dd")))
        assertTrue(texts(rowAt(list, 1)).contains(Tools.showTime(history[1], "HH:mm:ss")))

        click(activity.findViewById(R.id.tv_huanying))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ff_xiaoxi_send).visibility)
        activity.findViewById<EditText>(R.id.et_content).setText("好的，谢谢")
        click(activity.findViewById(R.id.btn_fasong))
        // 13 is the 12 loaded rows plus the sent message, which appears at the top.
        waitFor("sent") { itemCount(list) == 13 && ShadowToast.showedToast("发送成功") }
        val sent = messages().last()
        // f_uid 1 is the buyer and t_uid 2 the seller, and the type is the 4 the chat was opened
        // with.
        assertEquals(listOf("好的，谢谢", 1.0, 2.0, 4.0), listOf(sent["content"], sent["f_uid"], sent["t_uid"], sent["type"]))
        assertTrue(texts(rowAt(list, 0)).contains("好的，谢谢"))
    }

    @Test
    fun chatRefusesEmptyTextAndShowsAWrongPasswordRefusal() {
        loginAs(BUYER)
        val before = messages().size
        val activity = chat(2, 4)
        waitFor("history") { itemCount(activity.findViewById(R.id.mRecyclerView_result)) == 10 }
        click(activity.findViewById(R.id.btn_fasong))
        assertEquals("发送内容不能为空", lastToast())

        app.userInfo!!.password = "wrong"
        val refused = chat(2, 4)
        // With the wrong password, the history request is refused and the screen shows its
        // no-history toast.
        waitFor("refused history") { lastToast() == "没有消息记录！" }
        refused.findViewById<EditText>(R.id.et_content).setText("你好")
        click(refused.findViewById(R.id.btn_fasong))
        waitFor("refused send") { lastToast() == "用户名或密码错误" }
        assertEquals(0, itemCount(refused.findViewById(R.id.mRecyclerView_result)))
        assertEquals(before, messages().size)
    }
}
