/*
 * Tests MainActivity: the background services it starts, its pop-up ad, its tab switching, and the
 * home tab's sections, which are checked against the test server's banners, categories and
 * products. The home list is a RecyclerView whose rows are, in order, the banner, ten category
 * slots and the three product sections. Each section shows up to six products with a given tuijian
 * value. Views in these rows are numbered (tv_gedanname1 and so on), so they are looked up by name
 * at run time. Tests wait for a new ShouyeAdapter to be set, because loading or reloading the home
 * tab installs a new adapter instead of changing the old one.
 */
package com.telvator.telvator

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.stx.xhb.androidx.XBanner
import com.telvator.telvator.activity.BaseDialog
import com.telvator.telvator.activity.SearchActivity
import com.telvator.telvator.activity.ShangpinViewActivity
import com.telvator.telvator.activity.WebLiuLanActivity
import com.telvator.telvator.adapter.ShouyeAdapter
import com.telvator.telvator.fragment.CartFragment
import com.telvator.telvator.fragment.MineFragment
import com.telvator.telvator.fragment.ShopTypeFragment
import com.telvator.telvator.fragment.ShouyeFragment
import com.telvator.telvator.net.RetrofitManager
import com.telvator.telvator.service.PushService
import com.telvator.telvator.service.VersionMainService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen and its home tab. */
class HomeTest : AppTest() {
    /**
     * The products a home section should show: those with tuijian equal to [tuijian], in id order,
     * the first six.
     */
    private fun products(tuijian: String) =
        server.list("products").filter { it["tuijian"] == tuijian }.sortedBy { it["id"] as Double }.take(6)

    private fun home(): Pair<MainActivity, RecyclerView> {
        val main = launch(MainActivity::class.java)
        val list = main.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The home list is ready only once its adapter is a ShouyeAdapter.
        waitFor("the home sections") { list.adapter is ShouyeAdapter }
        return main to list
    }

    /**
     * Resolves a numbered id such as tv_gedanname3 through Resources.getIdentifier and returns
     * that TextView's text.
     */
    private fun text(row: View, name: String) =
        row.findViewById<TextView>(row.resources.getIdentifier(name, "id", row.context.packageName)).text.toString()

    @Test
    fun mainStartsServicesShowsAdAndSwitchesTabs() {
        val main = launch(MainActivity::class.java)
        // Drains every service start recorded by Robolectric until it returns null, so the check
        // does not depend on the order in which services were started.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(services.toString(), services.containsAll(listOf(PushService::class.java.name, VersionMainService::class.java.name)))

        // The ad appears after a delay, so the test polls until the latest dialog is a BaseDialog.
        waitFor("the pop-up ad") { ShadowDialog.getLatestDialog() is BaseDialog }
        val ad = ShadowDialog.getLatestDialog()
        assertTrue(ad.isShowing)
        click(ad.findViewById(R.id.iv_main_ad))
        val opened = nextStarted(main)!!
        assertEquals(WebLiuLanActivity::class.java.name, opened.component?.className)
        // The ad opens the murl of the banner with category 889, and tapping it also dismisses the
        // dialog.
        assertEquals(server.list("banners").first { it["category"] == 889.0 }["murl"], opened.getStringExtra("url"))
        assertFalse(ad.isShowing)

        val fm = main.supportFragmentManager
        // Each tab in turn must leave exactly one visible fragment, of the expected class and with
        // the expected tag; the home tab comes last, so the first three tabs are each shown after
        // switching away from home.
        for ((tab, tag, cls) in listOf(Triple(R.id.tv_tab_type, "type", ShopTypeFragment::class.java),
                Triple(R.id.tv_tab_cart, "cart", CartFragment::class.java), Triple(R.id.tv_tab_mine, "mine", MineFragment::class.java),
                Triple(R.id.tv_tab_shouye, "shouye", ShouyeFragment::class.java))) {
            click(main.findViewById(tab))
            val shown = fm.fragments.filter { it.isVisible }
            assertEquals(listOf(cls), shown.map { it.javaClass })
            assertEquals(tag, shown[0].tag)
        }
    }

    @Test
    fun homeShowsBannerCategoriesAndSections() {
        val (main, list) = home()
        val banner = rowAt(list, 0).findViewById<XBanner>(R.id.banner2)
        val pager = banner.getChildAt(0) as ViewPager
        // Row 0's banner pager has one page for each banner of category 1.
        assertEquals(server.list("banners").count { it["category"] == 1.0 }, pager.adapter!!.count)
        click(pager.getChildAt(0))
        val web = nextStarted(main)!!
        assertEquals(WebLiuLanActivity::class.java.name, web.component?.className)
        // Only checks that the opened url belongs to some category 1 banner, not to any particular
        // one.
        assertTrue(server.list("banners").any { it["category"] == 1.0 && it["murl"] == web.getStringExtra(Constants.TIAO_ZHUAN_URL) })
        val typeRow = rowAt(list, 1)
        val types = server.list("types").sortedBy { it["paixu"] as Double }.map { it["name"] }
        // Row 1 names the first ten categories in paixu order, in slots 1 to 10.
        assertEquals(types.take(10), (1..10).map { text(typeRow, "tv_geshouname$it") })
        for ((position, tuijian) in listOf(2 to "热卖", 3 to "精品", 4 to "折扣")) {
            val row = rowAt(list, position)
            assertEquals(products(tuijian).map { it["name"] }, (1..6).map { text(row, "tv_gedanname$it") })
        }
    }

    @Test
    fun sectionsWithFewerThanSixProductsShowWhatTheyHave() {
        val (main, list) = home()
        val fragment = main.supportFragmentManager.findFragmentByTag("shouye") as ShouyeFragment
        fun served(tuijian: String, count: Int) = RetrofitManager.service.getShangpinData("k", tuijian, "", 0, count).blockingFirst().data
        // the server answers the sections with 3, 1 and 5 products; each answer goes on along the fragment's chain
        for (answer in listOf({ fragment.setRemaiData(served("热卖", 3)) }, { fragment.setJingpinData(served("精品", 1)) })) {
            val old = list.adapter
            answer()
            waitFor("the sections again") { list.adapter !== old }
        }
        fragment.setZhekouData(served("折扣", 5))
        for ((position, tuijian, count) in listOf(Triple(2, "热卖", 3), Triple(3, "精品", 1), Triple(4, "折扣", 5))) {
            val row = rowAt(list, position)
            assertEquals(products(tuijian).take(count).map { it["name"] }, (1..count).map { text(row, "tv_gedanname$it") })
            val slots = (1..6).map { row.findViewById<View>(row.resources.getIdentifier("gedan_item$it", "id", row.context.packageName)).visibility }
            // Slots past the answer's count are INVISIBLE, not GONE; for example, a count of 3
            // gives three VISIBLE slots followed by three INVISIBLE ones.
            assertEquals((1..6).map { if (it <= count) View.VISIBLE else View.INVISIBLE }, slots)
        }
    }

    @Test
    fun searchBoxCategoryAndProductOpenTheirScreens() {
        val (main, list) = home()
        val box = main.findViewById<EditText>(R.id.et_search_view)
        // A keyword of only spaces is refused with a toast and starts no screen.
        box.setText("  ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入你感兴趣的关键词", lastToast())
        assertNull(nextStarted(main))

        box.setText("海报")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        var opened = nextStarted(main)!!
        assertEquals(SearchActivity::class.java.name, opened.component?.className)
        assertEquals("海报" to 0, opened.getStringExtra("keywords") to opened.getIntExtra("type_id", -1))

        // Category slot 3 opens the search screen with an empty keyword and the id of the third
        // category in paixu order.
        click(rowAt(list, 1).findViewById(R.id.geshou_item3))
        opened = nextStarted(main)!!
        assertEquals(SearchActivity::class.java.name, opened.component?.className)
        val third = server.list("types").sortedBy { it["paixu"] as Double }[2]
        assertEquals("" to (third["id"] as Double).toInt(), opened.getStringExtra("keywords") to opened.getIntExtra("type_id", -1))

        // Row 3 is the section for the second tuijian value, so its slot 2 opens the product at
        // index 1 of that list.
        click(rowAt(list, 3).findViewById(R.id.gedan_item2))
        opened = nextStarted(main)!!
        assertEquals(ShangpinViewActivity::class.java.name, opened.component?.className)
        assertEquals((products("精品")[1]["id"] as Double).toInt(), opened.getIntExtra("id", -1))
    }

    @Test
    fun pullToRefreshReloadsHome() {
        val (main, list) = home()
        val before = list.adapter
        val refresh = main.findViewById<View>(R.id.mRefreshLayout)
        // Drags down from 5% to 95% of the refresh layout's height, which starts the pull to
        // refresh.
        swipe(refresh, refresh.height * 0.05f, refresh.height * 0.95f)
        waitFor("the reloaded home", stepMs = 50) { list.adapter !== before && list.adapter is ShouyeAdapter }
        // The reloaded list has five rows: the banner, the categories and the three sections.
        assertEquals(5, itemCount(list))
    }
}
