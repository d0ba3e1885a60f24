package com.telvator.telvator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.telvator.telvator.bean.UserInfo
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendStandIn
import java.time.Duration

/** Starts the backend stand-in before Robolectric makes the app, so MyApplication's start-up calls reach it. */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        BackendStandIn.start()
    }
}

/** What every test shares: the backend stand-in, reset to its seed, and ways to wait for and read the app. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendStandIn = BackendStandIn.start()
        const val BUYER = "13800000001"
        const val BUYER_PASSWORD = "buyer123"
        const val SELLER = "13800000002"
        const val SELLER_PASSWORD = "seller123"
    }

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun resetServer() {
        server.reset()
    }

    /** FileProvider keeps its roots for the life of the process, a device's app start; each test has new storage folders. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper (and the clock, by [stepMs] each round) until [cond] holds: answers arrive on other threads. */
    fun waitFor(what: String, timeoutMs: Long = 15000, stepMs: Long = 0, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            val looper = shadowOf(Looper.getMainLooper())
            if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Stores the seeded user of [mobile] as the logged-in user, as LoginActivity does after a login. */
    fun loginAs(mobile: String): UserInfo {
        val user = server.list("users").first { it["mobile"] == mobile }
        val info = Gson().fromJson(Gson().toJson(user), UserInfo::class.java)
        app.userInfo = info
        app.sharePreferencesUserInfo(info, "putong")
        return info
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun itemCount(list: RecyclerView): Int = list.adapter?.itemCount ?: 0

    /** The row at [position] of a shown [list], scrolled into view and laid out (rebinding changed rows). */
    fun rowAt(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        waitFor("row $position", stepMs = 20) { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A finger drag on [view] from y [fromY] to [toY] (its own coordinates): down, ten moves over 200 ms, up. */
    fun swipe(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float, at: Long) =
            MotionEvent.obtain(t, t + at, action, view.width / 2f, y, 0).let { view.dispatchTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, fromY, 0)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10, i * 20L)
        send(MotionEvent.ACTION_UP, toY, 200)
    }

    /** A finger pulls [refresh] (a SmartRefreshLayout) down far enough to refresh it. */
    fun pull(refresh: View) = swipe(refresh, refresh.height * 0.05f, refresh.height * 0.95f)

    /** Whether the header of [refresh] still shows a refresh under way. */
    fun refreshing(refresh: View) = refresh.javaClass.getDeclaredField("mRefreshing").apply { isAccessible = true }.getBoolean(refresh)

    /** A pull on [refresh] starts a refresh, and the screen's handling of the answer ([what]) ends it. */
    fun pullEnds(refresh: View, what: String) {
        pull(refresh)
        assertTrue(refreshing(refresh))
        waitFor(what) { !refreshing(refresh) }
    }

    /** On a buy-now or checkout screen: the add-address panel, filled in and confirmed. */
    fun addAddress(screen: Activity, name: String, phone: String, address: String) {
        click(screen.findViewById(R.id.btnAddDizhi))
        screen.findViewById<EditText>(R.id.et_add_kehuname).setText(name)
        screen.findViewById<EditText>(R.id.et_add_kehudianhua).setText(phone)
        screen.findViewById<EditText>(R.id.et_add_kehudizhi).setText(address)
        click(screen.findViewById(R.id.btnAddDizhiQueren))
    }

    /** Drags [list] upwards until its last row (as it was) shows and it has come to rest, as a user scrolls to the bottom. */
    fun scrollToEnd(list: RecyclerView) {
        val last = itemCount(list) - 1
        for (i in 1..30) {
            swipe(list, list.height * 0.9f, list.height * 0.1f)
            waitFor("the list to settle", stepMs = 50) { list.scrollState == RecyclerView.SCROLL_STATE_IDLE }
            if ((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= last) return
        }
        fail("the list never reached its end")
    }

    /** The visible texts under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
