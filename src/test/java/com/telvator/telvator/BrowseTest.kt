/*
 * Tests browsing products through the categories tab of MainActivity and through SearchActivity,
 * run against the test server inherited from AppTest. Each test opens its screen, waits for the
 * lists to fill, and compares the shown product names with a list worked out from the server's own
 * product table. The tests also cover paging on scroll, a new search typed into the box, and pulls
 * that end while the server is offline. Every test that calls setOffline(true) turns the server
 * back online in a finally block.
 */
package com.telvator.telvator

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvator.telvator.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The categories tab and the search screen, with their paging and network failure. */
class BrowseTest : AppTest() {
    /**
     * Reads the product name from each row, in adapter order, so the result can be compared
     * directly with a list from served.
     */
    private fun names(list: RecyclerView) =
        (0 until itemCount(list)).map { rowAt(list, it).findViewById<TextView>(R.id.tv_shangpinname).text.toString() }

    /**
     * Works out the expected result from the server's data: names that contain [keyword], with
     * type 0 meaning every type, ordered by id. The server's numbers come back as Double, so
     * typeId is converted before comparing; an empty keyword matches every name.
     */
    private fun served(keyword: String, typeId: Int) = server.list("products")
        .filter { (it["name"] as String).contains(keyword) && (typeId == 0 || it["type_id"] == typeId.toDouble()) }
        .sortedBy { it["id"] as Double }.map { it["name"] }

    /** The categories tab in MainActivity: its category list and product grid, both loaded. */
    private fun categories(): Pair<RecyclerView, RecyclerView> {
        val main = launch(MainActivity::class.java)
        click(main.findViewById(R.id.tv_tab_type))
        // The tab's fragment is found by the tag "type"; requireView throws if its view is not
        // made yet.
        val tab = main.supportFragmentManager.findFragmentByTag("type")!!.requireView()
        val types = tab.findViewById<RecyclerView>(R.id.mRecyclerViewType)
        val grid = tab.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The first grid page holds 15 products, and the category list must show every server
        // category before either list is used.
        waitFor("categories and products") { itemCount(types) == server.list("types").size && itemCount(grid) == 15 }
        return types to grid
    }

    private fun search(keywords: String, typeId: Int): Pair<SearchActivity, RecyclerView> {
        val activity = launch(SearchActivity::class.java,
            Intent(app, SearchActivity::class.java).putExtra("keywords", keywords).putExtra("type_id", typeId))
        return activity to activity.findViewById(R.id.mRecyclerView_result)
    }

    @Test
    fun choosingACategoryReloadsTheGrid() {
        val (types, grid) = categories()
        // Categories are listed by paixu, so index 2 in this order should be row 2; the next line
        // checks that.
        val third = server.list("types").sortedBy { it["paixu"] as Double }[2]
        val row = rowAt(types, 2)
        assertEquals(third["name"], row.findViewById<TextView>(R.id.tv_typename).text.toString())
        click(row)
        val want = served("", (third["id"] as Double).toInt())
        waitFor("the category's products") { itemCount(grid) == want.size }
        assertEquals(want, names(grid))
        // Only the chosen row shows the selection marker: row 2 shows it and row 0, the default,
        // no longer does.
        assertEquals(View.VISIBLE, rowAt(types, 2).findViewById<View>(R.id.v_select).visibility)
        assertEquals(View.GONE, rowAt(types, 0).findViewById<View>(R.id.v_select).visibility)
    }

    @Test
    fun categoryGridPagesUntilTheLastPage() {
        val (_, grid) = categories()
        // Scrolling past the first 15 should bring in every remaining product, and a further
        // scroll should only raise the end-of-pages toast.
        val all = server.list("products").size
        scrollToEnd(grid)
        waitFor("the second page") { itemCount(grid) == all }
        scrollToEnd(grid)
        waitFor("the end of the pages") { lastToast() == "没有更多数据！" }
        assertEquals(all, itemCount(grid))
    }

    @Test
    fun searchByKeywordTypeOrBoth() {
        // Three cases in one loop: a keyword across all types, a type with an empty keyword (which
        // matches every name), and a keyword within one type.
        for ((keyword, typeId) in listOf("海报" to 0, "" to 2, "精品" to 1)) {
            val (_, list) = search(keyword, typeId)
            val want = served(keyword, typeId)
            waitFor("results for '$keyword' in type $typeId") { itemCount(list) == want.size }
            assertEquals(want, names(list))
        }
    }

    @Test
    fun newSearchFromTheBox() {
        val (activity, list) = search("海报", 0)
        waitFor("the first results") { itemCount(list) == 2 }
        val box = activity.findViewById<EditText>(R.id.et_search_view)
        // A keyword of only a space is refused with the empty-keyword toast, so no request is
        // expected for it.
        box.setText(" ")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入你感兴趣的关键词", lastToast())
        box.setText("手办")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the new results") { names(list) == served("手办", 0) }
        // a search with no match clears the old results, and a pull with no match ends
        box.setText("没有这种商品")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("no match") { lastToast() == "没有数据！" }
        assertEquals(0, itemCount(list))
        // After the no-match search, a pull must still end its refresh, even though there is
        // nothing to show.
        pullEnds(activity.findViewById(R.id.mRefreshLayout), "the pull with no match ended")
    }

    @Test
    fun aFailedPullInTheCategoriesEnds() {
        val (_, grid) = categories()
        server.setOffline(true)
        try {
            // The pull is swiped on the grid's parent view; the finally block turns the server
            // back online even if the pull never ends.
            pullEnds(grid.parent as View, "the failed pull ended")
        } finally {
            server.setOffline(false)
        }
    }

    @Test
    fun searchLoadsTheNextPageOnScroll() {
        val (_, list) = search("", 0)
        // Search pages hold 10 items, so one scroll to the end should bring the count to 20, in
        // the same id order that served uses.
        waitFor("the first page") { itemCount(list) == 10 }
        scrollToEnd(list)
        waitFor("the second page") { itemCount(list) == 20 }
        assertEquals(served("", 0).take(20), names(list))
    }

    @Test
    fun unreachableServerShowsTheNoNetworkView() {
        server.setOffline(true)
        try {
            val (activity, list) = search("海报", 0)
            waitFor("the failure") { lastToast() == "网络连接异常" }
            // The no-network view is found by its text somewhere in the window's view tree, and
            // the result list stays empty.
            assertTrue(texts(activity.window.decorView).contains("无网络"))
            assertEquals(0, itemCount(list))
        } finally {
            server.setOffline(false)
        }
    }
}
