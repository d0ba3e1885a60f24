/*
 * Drives the app from SplashActivity's first-start guide into MainActivity and then through three
 * of its tabs by their labels, calling show after each step. show prints the visible texts and
 * lists, draws the whole window into a bitmap (native graphics mode makes the drawing real) and
 * saves it as a PNG. lists serves twice: as the readiness check for the home screen and as part of
 * each printout. Each step waits on the previous one, because MainActivity is built from the
 * intent that the guide's enter button started.
 */
package com.telvator.telvator

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start: the backend stand-in plus SplashActivity under Robolectric, from the first-start
 * guide to MainActivity and its tabs. Prints what each screen shows and writes its picture to
 * target/screens/. Run by the README's start command (mvn -B test -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        val splash = launch(SplashActivity::class.java)
        show(splash, "1-splash-guide")
        click(splash.findViewById<Button>(R.id.btn_guide_enter))
        // MainActivity is built from the exact intent the splash started, so it receives whatever
        // extras the splash put into it; nextStarted must not be null here.
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
        // Home is taken as loaded once any visible list holds more than three items; a banner with
        // four pages also satisfies this.
        waitFor("the home screen's products", stepMs = 100) { lists(main).any { it.second > 3 } }
        show(main, "2-main-home")
        for ((i, tab) in listOf("分类", "购物车", "我的").withIndex()) {
            // A tab is found by its visible label; a label that is missing or hidden skips that
            // tab instead of failing the run.
            val tabView = findText(main.window.decorView, tab) ?: continue
            click(tabView)
            // The condition is already true, so these waits only do whatever waitFor does between
            // checks; the half-second sleep between them gives the tab's background loads time to
            // land before the picture is taken.
            waitFor("tab $tab", stepMs = 100) { true }
            Thread.sleep(500)
            waitFor("tab $tab", stepMs = 100) { true }
            // i counts skipped tabs too, so names stay fixed: 分类 is index 0 and becomes 3-main-分类,
            // following 1-splash-guide and 2-main-home.
            show(main, "${i + 3}-main-$tab")
        }
    }

    /**
     * Depth-first and returns the first match, so an earlier label with the same text wins; Button
     * extends TextView, so buttons match too.
     */
    private fun findText(v: View, text: String): View? {
        if (v is android.widget.TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun lists(activity: Activity): List<Pair<String, Int>> {
        val out = ArrayList<Pair<String, Int>>()
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped, so lists on tabs that aren't shown are
            // never counted.
            if (!v.isShown) return
            // Each shown RecyclerView needs a resource id, because getResourceEntryName throws
            // Resources.NotFoundException for one it can't resolve.
            if (v is RecyclerView) out.add(activity.resources.getResourceEntryName(v.id) to itemCount(v))
            // Only a ViewPager directly inside an XBanner is counted as a banner; it counts 0
            // pages while it has no adapter.
            if (v is ViewPager && v.parent is XBanner) out.add("banner pages" to (v.adapter?.count ?: 0))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("=== screen: ${activity.javaClass.simpleName} ($name)")
        println("texts: " + texts(root).joinToString(" | "))
        println("lists: " + lists(activity).joinToString { "${it.first}=${it.second}" })
        // Bitmap.createBitmap throws on a zero width or height, so a window that hasn't been laid
        // out still yields a 1x1 picture.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: $file")
    }
}
