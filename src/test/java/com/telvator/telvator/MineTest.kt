/*
 * Walks the "mine" tab of the main screen and the about and feedback screens. It checks which
 * screen each entry opens, what a scan result leads to, clearing the picture cache, logging out,
 * and posting feedback to the fake server. opens and opensNext check the class of the intent the
 * screen started last. scan chains them with a delivered activity result and an idle main looper,
 * so the result handler has run before the test reads toasts or started screens. cachedPicture
 * plants a 2048-byte file where Glide keeps its disk cache; the cache size label and the clear
 * button both act on it.
 */
package com.telvator.telvator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.zxing.client.android.Intents
import com.telvator.telvator.activity.AboutActivity
import com.telvator.telvator.activity.CustomScanAct
import com.telvator.telvator.activity.FanKuiActivity
import com.telvator.telvator.activity.GrxxActivity
import com.telvator.telvator.activity.LoginActivity
import com.telvator.telvator.activity.MaijiazhongxinActivity
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.activity.WodeJiaoyiActivity
import com.telvator.telvator.activity.XiaoXiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MineTest : AppTest() {
    /** Glide outlives a test; a fresh one uses this test's cache folder. */
    @Before
    fun freshGlide() = Glide.tearDown()

    private fun opensNext(activity: Activity, cls: Class<*>): Intent {
        // The !! makes a tap that started nothing fail here, before the class check.
        val started = nextStarted(activity)!!
        assertEquals(cls.name, started.component?.className)
        return started
    }

    private fun opens(activity: Activity, view: View, cls: Class<*>): Intent {
        click(view)
        return opensNext(activity, cls)
    }

    /** Taps the scan entry, checks the scanner is started, and answers it with [text] as zxing does. */
    private fun scan(activity: Activity, entry: View, text: String) {
        val request = opens(activity, entry, CustomScanAct::class.java)
        // receiveResult matches the answer to a request by the intent the screen started, so the
        // answer is given for that same intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, text))
        // Idling the main looper runs whatever the result handler posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A file in Glide's disk cache folder, as a loaded picture leaves one. */
    private fun cachedPicture(): File {
        val dir = File(app.cacheDir, "image_manager_disk_cache").apply { mkdirs() }
        // The 2048 bytes are what the about screen reports as 2.00KB.
        return File(dir, "planted.0").apply { writeBytes(ByteArray(2048)) }
    }

    @Test
    fun mineTabShowsLoginStateOpensScreensScansClearsCacheAndLogsOut() {
        loginAs(BUYER)
        val picture = cachedPicture()
        val main = launch(MainActivity::class.java)
        click(main.findViewById(R.id.tv_tab_mine))
        // The tab's fragment is found by its "mine" tag after the tab click; requireView fails if
        // the fragment has no view yet.
        val mine = main.supportFragmentManager.findFragmentByTag("mine")!!.requireView()
        val nickname = mine.findViewById<TextView>(R.id.tv_nickname)
        assertEquals(listOf("买家小王", "退出登录"), listOf(nickname.text.toString(), mine.findViewById<TextView>(R.id.tv_loginout).text.toString()))
        opens(main, mine.findViewById(R.id.iv_avatar), GrxxActivity::class.java)
        opens(main, mine.findViewById(R.id.tv_mine_wodejiaoyi), WodeJiaoyiActivity::class.java)
        opens(main, mine.findViewById(R.id.tv_mine_maijiazhongxin), MaijiazhongxinActivity::class.java)
        opens(main, mine.findViewById(R.id.tv_mine_set), GrxxActivity::class.java)
        opens(main, mine.findViewById(R.id.tv_mine_message), XiaoXiActivity::class.java)
        opens(main, mine.findViewById(R.id.iv_about), AboutActivity::class.java)

        val url = "http://www.store.example/index/index/shangpinview/id/1.html"
        scan(main, mine.findViewById(R.id.tv_saoyisao), url)
        // A scanned http link opens the in-app browser with the link as its "url" extra, while the
        // plain text scanned next is shown as a toast.
        assertEquals(url, opensNext(main, WebLiuLanActivity::class.java).getStringExtra("url"))
        scan(main, mine.findViewById(R.id.tv_saoyisao), "SP001 海报")
        assertEquals("SP001 海报", lastToast())

        click(mine.findViewById(R.id.tv_qingkonghuancun))
        // Only the toast's wording is checked here; the about test checks the exact sizes.
        assertTrue(lastToast()!!.startsWith("清除了") && lastToast()!!.contains("缓存,现在缓存为"))
        assertFalse(picture.exists())

        click(mine.findViewById(R.id.tv_loginout))
        assertEquals(listOf("退出登录成功！", "未登录", "点此登录"), listOf(lastToast(), nickname.text.toString(), mine.findViewById<TextView>(R.id.tv_loginout).text.toString()))
        val prefs = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
        // Logging out writes "0" for the uid and empty strings for the login type and password;
        // the keys stay in the preferences.
        assertEquals(listOf("0", "", ""), listOf(prefs.getString("uid", null), prefs.getString("logintype", null), prefs.getString("password", null)))
        opens(main, mine.findViewById(R.id.iv_avatar), LoginActivity::class.java)
    }

    @Test
    fun aboutShowsVersionAndCacheClearsItOpensFeedbackAndScans() {
        val picture = cachedPicture()
        val about = launch(AboutActivity::class.java)
        assertEquals("v1.0", about.findViewById<TextView>(R.id.tv_version_name).text.toString())
        val size = about.findViewById<TextView>(R.id.tvCacheSize)
        assertEquals("清空缓存 :   2.00KB", size.text.toString())
        click(about.findViewById(R.id.rl_qingkonghuancun))
        // Clearing reports the size before and after, and updates the label in place.
        assertEquals("清除了2.00KB缓存,现在缓存为0B" to "清空缓存 :   0B", lastToast() to size.text.toString())
        assertFalse(picture.exists())
        opens(about, about.findViewById(R.id.rl_feedback), FanKuiActivity::class.java)
        scan(about, about.findViewById(R.id.rl_saoyisao), "6901234567892")
        assertEquals("6901234567892", lastToast())
    }

    @Test
    fun feedbackIsPostedAndThanked() {
        loginAs(BUYER)
        val activity = launch(FanKuiActivity::class.java)
        click(activity.findViewById(R.id.btnFanKui)) // empty: posted as it is, the server refuses it, no dialog
        activity.findViewById<EditText>(R.id.editTextFanKui).setText("希望多上新品")
        click(activity.findViewById(R.id.btnFanKui))
        // The thanks dialog follows the server's answer, so waiting for it waits for the post.
        waitFor("thanks") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("您的意见提交成功，感谢您提出的宝贵意见！"))
        // Exactly one dialog in all, so the empty post above showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The server stores the text together with the buyer's uid 1, read back as a Double.
        assertEquals(listOf("希望多上新品" to 1.0), server.list("feedback").map { it["yijian"] to it["uid"] })
    }

    @Test
    fun feedbackKeepsTypedTextSendsOncePerEnterAndTellsAFailure() {
        loginAs(BUYER)
        val activity = launch(FanKuiActivity::class.java)
        val box = activity.findViewById<EditText>(R.id.editTextFanKui)
        box.setText("希望多上新品")
        // the box losing focus keeps what was typed
        box.onFocusChangeListener.onFocusChange(box, false)
        assertEquals("希望多上新品", box.text.toString())
        // one press of Enter (key down, key up) sends it once
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        waitFor("thanks") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A full Enter press, down then up, leaves a single feedback row.
        assertEquals(1, server.list("feedback").size)
        // a send that cannot reach the server says so
        server.setOffline(true)
        try {
            click(activity.findViewById(R.id.btnFanKui))
            waitFor("the failure told") { lastToast() == "提交失败！" }
        } finally {
            server.setOffline(false)
        }
    }
}
