/*
 * Tests the splash screen in its two modes, which the shoucilunbotu preference and app.islunbo
 * select: the first start, with a permission dialog and a guide, and a later start, with an ad and
 * a countdown. Screens the splash opens are read from the intents it started; opened drains them
 * and drops system permission requests. The ad's expected picture and link come from the banner
 * that the test server holds with category 888. Several tests move the main looper's clock forward
 * by hand, so the 5-second countdown runs without real waiting.
 */
package com.telvator.telvator

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import me.weyye.hipermission.PermissionActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.chongxie.CircleTextProgressbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {
    /**
     * JSON numbers come back as Double, hence 888.0; first throws NoSuchElementException when no
     * banner has that category.
     */
    private val adBanner get() = server.list("banners").first { it["category"] == 888.0 }

    /** The screens the splash has opened since the last call (the system's permission requests left out). */
    private fun opened(splash: SplashActivity) = generateSequence { nextStarted(splash) }
        .filter { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }.map { it.component?.className }.toList()

    @Test
    fun firstStartGuideEntersMain() {
        val splash = launch(SplashActivity::class.java)
        val enter = splash.findViewById<Button>(R.id.btn_guide_enter)
        click(enter)
        assertEquals(MainActivity::class.java.name, nextStarted(splash)?.component?.className)
        // Entering through the guide stores "yes" under islunbo; laterStart writes the same flag
        // itself to skip the guide.
        assertEquals("yes", app.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE).getString("islunbo", ""))
    }

    @Test
    fun firstStartAsksPermissionsAndGuideTurnsToEnter() {
        val splash = launch(SplashActivity::class.java)
        // On a first start the splash shows an explanation dialog; its positive button leads to
        // the PermissionActivity request.
        val ask = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE))
        // Other intents can come first and are skipped; once nextStarted returns null the sequence
        // ends, and first throws.
        val request = generateSequence { nextStarted(splash) }.first { it.component?.className == PermissionActivity::class.java.name }
        val permissions = request.getStringArrayExtra("permissions")!!
        // The grant is made on the shadow application before the result is delivered, so
        // permission checks that run after the result see it as granted.
        shadowOf(app).grantPermissions(*permissions)
        Robolectric.buildActivity(PermissionActivity::class.java, request).setup().get()
            .onRequestPermissionsResult(1, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        // Only after every permission is granted does the splash layout get its animation.
        assertTrue(splash.findViewById<View>(R.id.layout_splash).animation != null)

        val enter = splash.findViewById<Button>(R.id.btn_guide_enter)
        val skip = splash.findViewById<TextView>(R.id.tv_guide_skip)
        // On the first guide page the skip view shows and the enter view is hidden.
        assertTrue(enter.visibility != View.VISIBLE && skip.visibility == View.VISIBLE)
        val pager = (splash.findViewById<ViewGroup>(R.id.banner_guide_foreground)).getChildAt(0) as ViewPager
        // Index 2 is taken as the last guide page; idling the main looper runs the page-change
        // callback, which swaps enter and skip.
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(enter.visibility == View.VISIBLE && skip.visibility != View.VISIBLE)
    }

    @Test
    fun applicationRegistersTheDeviceId() {
        // The runner made the app (and its registration) before this test's reset: start it again as a new run would.
        app.onCreate()
        val id = app.getSharedPreferences("shebeizhuce", Context.MODE_PRIVATE).getString("shebeizhuce_id", "")!!
        // The generated id carries the prefix android_.
        assertTrue(id.startsWith("android_"))
        // A freshly registered device has the value 0.0 on the server; PushTest expects 1.0 once
        // updateshebeizhuce has run.
        waitFor("the device registration") { server.devices()[id] == 0.0 }
    }

    /** A later start: the guide was seen (MyApplication read the flag when the app was made). */
    private fun laterStart(): SplashActivity {
        // commit rather than apply, so the flag is written before the splash reads it.
        app.getSharedPreferences("shoucilunbotu", Context.MODE_PRIVATE).edit().putString("islunbo", "yes").commit()
        app.islunbo = "yes"
        return launch(SplashActivity::class.java)
    }

    private fun waitForAd(splash: SplashActivity): ImageView {
        val logo = splash.findViewById<ImageView>(R.id.wordpress_logo)
        waitFor("the ad picture") {
            // A new DrawableImageViewTarget over the logo reads the Glide request already stored
            // on that view; the check depends on the request's toString naming its model as
            // "[model=<url>,".
            val request = DrawableImageViewTarget(logo).request
            request != null && request.toString().contains("[model=${adBanner["pic"]},") && request.isComplete
        }
        return logo
    }

    @Test
    fun laterStartShowsAdWithCountdownThenMain() {
        val splash = laterStart()
        assertTrue(splash.findViewById<TextView>(R.id.tv_guide_skip).visibility != View.VISIBLE)
        waitForAd(splash)
        // progress is private in CircleTextProgressbar, so reflection reads it.
        val ring = CircleTextProgressbar::class.java.getDeclaredField("progress").apply { isAccessible = true }
        val countdown = splash.findViewById<CircleTextProgressbar>(R.id.tv_default)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(2500))
        // The ring counts down from 100 to 0 over 5 s: after 2.5 s of looper time it sits near 50,
        // within a tolerance of ±5.
        assertTrue(ring.getInt(countdown) in 45..55)
        assertEquals(emptyList<String>(), opened(splash))
        looper.idleFor(Duration.ofMillis(2500))
        // At 5 s the ring reaches 0, and MainActivity is opened exactly once.
        assertEquals(0, ring.getInt(countdown))
        assertEquals(listOf(MainActivity::class.java.name), opened(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun skipOpensMainOnce() {
        val splash = laterStart()
        // The countdown ring is also the skip button.
        click(splash.findViewById(R.id.tv_default))
        assertEquals(listOf(MainActivity::class.java.name), opened(splash))
        // Six seconds is past the 5-second countdown, so this checks that the timer doesn't open
        // MainActivity a second time after the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(emptyList<String>(), opened(splash))
    }

    @Test
    fun adTapOpensItsPage() {
        val splash = laterStart()
        click(waitForAd(splash))
        // The first intent with an explicit component is the page; intents without one are passed
        // over.
        val page = generateSequence { nextStarted(splash) }.first { it.component != null }
        assertEquals(WebLiuLanActivity::class.java.name, page.component?.className)
        assertEquals(adBanner["murl"], page.getStringExtra(Constants.TIAO_ZHUAN_URL))
        // After the ad tap, the countdown opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(emptyList<String>(), opened(splash))
    }
}
