/*
 * Robolectric tests for course search, run against the test server's store. search types a keyword
 * and fires the keyboard's search action as a user would. history reads the saved keywords
 * straight from Room off the main thread, and found gives the expected result names in store
 * order. Each test closes the database afterwards. The paging test adds courses to the shared
 * store and removes them in a finally block, so other tests still see the original data.
 */
package com.quaderix.zytC.ui.recommend.activity.search

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.adapter.SearchResultListAdapter
import com.quaderix.zytC.custom.stateLayout.LayoutState
import com.quaderix.zytC.custom.stateLayout.StateLayout
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.SearchHistory
import com.quaderix.zytC.idle
import com.quaderix.zytC.offMain
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.recommend.layOut
import com.quaderix.zytC.ui.recommend.rows
import com.quaderix.zytC.ui.recommend.startHome
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.fragment_recommend.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * The same store the server answers from, so the expected lists follow whatever the server
     * holds.
     */
    private val store = TestServer.server.store()

    @After
    fun closeDatabase() = AppDatabase.closeDatabase()

    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)) =
        Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()

    /**
     * Setting the text alone does not search; the editor action is the trigger.
     */
    private fun SearchActivity.search(word: String) {
        etInput.setText(word)
        etInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun history() = offMain { runBlocking { AppDatabase.instance.searchHistoryDao().getAllSearchHistory() } }.map { it.key }

    /**
     * Courses whose names contain the word, kept in store order, which is the order the result
     * list is expected to show.
     */
    private fun found(word: String) = store.courses.filter { it.name.contains(word) }.map { it.name }

    @Test
    fun c6SearchFromHomeShowsHotWordsFindsCoursesAndKeepsHistory() {
        val (activity, home) = startHome()
        home.llSearch.performClick()
        // The search screen is built from the intent the home page's search bar started.
        val search = open(shadowOf(activity).nextStartedActivity)
        waitUntil { search.rvHot.rows<SearchHistory>().isNotEmpty() }
        assertEquals(store.hotWords, search.rvHot.rows<SearchHistory>().map { it.key })
        search.search("字母")
        waitUntil { search.rvResult.rows<Course>().isNotEmpty() }
        assertEquals(found("字母"), search.rvResult.rows<Course>().map { it.name })
        assertEquals(listOf("字母"), history())
        // A second screen shows the history it read back from the database, not state left in the
        // first screen.
        val again = open()
        waitUntil { again.rvHistory.rows<SearchHistory>().isNotEmpty() }
        // Lays the history list out so row 0 is bound and can be clicked.
        layOut(again.rvHistory, 400)
        // Tapping a history row fills the input and searches again without adding a second history
        // entry.
        again.rvHistory.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { again.rvResult.rows<Course>().isNotEmpty() }
        assertEquals("字母", again.etInput.text.toString())
        assertEquals(listOf("字母"), history())
        // Delete empties both the shown list and the stored history.
        again.ivDelete.performClick()
        waitUntil { again.rvHistory.rows<SearchHistory>().isEmpty() }
        assertEquals(listOf<String>(), history())
    }

    @Test
    fun eachNewKeywordIsSavedOnceEvenWhenPartOfAnEarlierOne() {
        val search = open()
        // "字母" is part of "字母入门" yet is saved as its own keyword, and searching it a second time
        // adds nothing.
        for (word in listOf("字母入门", "字母", "字母")) {
            search.search(word)
            // Each search finishes before the next one starts, so the searches do not overlap.
            waitUntil { search.mViewModel.searchStatus.value == LoadStatus.SUCCESS }
        }
        assertEquals(found("字母"), search.rvResult.rows<Course>().map { it.name })
        // The screen keeps the keywords in the order they were first searched, while the stored
        // history comes back newest first, which is the reverse.
        assertEquals(listOf("字母入门", "字母"), search.rvHistory.rows<SearchHistory>().map { it.key })
        assertEquals(listOf("字母", "字母入门"), history())
    }

    @Test
    fun noResultShowsEmptyViewAndNoNetworkPageRetries() {
        val search = open()
        search.search("没有这样的课")
        // A search with no hits shows the adapter's empty view.
        waitUntil { (search.rvResult.adapter as SearchResultListAdapter).hasEmptyView() }
        val connectivity = shadowOf(search.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (search.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the next search fail as offline.
        connectivity.setActiveNetworkInfo(null)
        search.search("唐卡")
        val state = search.rvResult.parent as StateLayout
        waitUntil { state.state == LayoutState.NoNetWork }
        connectivity.setActiveNetworkInfo(network)
        // The last child of the state layout is clicked while the no-network page is showing,
        // which retries once the network is back.
        state.getChildAt(state.childCount - 1).performClick()
        waitUntil { state.state == LayoutState.Content && search.rvResult.rows<Course>().isNotEmpty() }
        assertEquals(found("唐卡"), search.rvResult.rows<Course>().map { it.name })
    }

    @Test
    fun loadMoreAppendsTheNextPageAlsoAfterAFailedTryAndEndsAtTheLast() {
        // Adds 25 courses with ids 9001 to 9025 and a shared name prefix, so the search finds
        // exactly these, in store order.
        val added = synchronized(store) {
            (1..25).map { n -> Store.Course().apply { id = 9000 + n; name = "分页练习$n"; teacher = store.courses[0].teacher } }
                .also { store.courses.addAll(it) }
        }
        try {
            val search = open()
            val connectivity = shadowOf(search.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val network = (search.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // the connection drops once the first page is shown, so loading the next one fails
            val drop = Observer<MutableList<Course>> { connectivity.setActiveNetworkInfo(null) }
            // The observer turns the network off as soon as the first page is delivered, so the
            // load-more below fails.
            search.mViewModel.searchData.observeForever(drop)
            search.search("分页练习")
            // The first page holds 20 rows; the remaining 5 come from the second page.
            waitUntil { search.rvResult.rows<Course>().size == 20 }
            // A tall layout binds every row, so the load-more footer is on screen and can report
            // its status.
            layOut(search.rvResult, 40000)
            idle()
            search.mViewModel.loadMoreSearchData()
            idle()
            // The observer is removed before the network is restored, otherwise the next delivery
            // would cut the connection again.
            search.mViewModel.searchData.removeObserver(drop)
            connectivity.setActiveNetworkInfo(network)
            search.mViewModel.loadMoreSearchData() // the retry
            waitUntil { search.rvResult.rows<Course>().size == 25 }
            layOut(search.rvResult, 40000)
            val loadMore = (search.rvResult.adapter as SearchResultListAdapter).loadMoreModule
            // End means the adapter knows the last page has been loaded.
            waitUntil { loadMore.loadMoreStatus == LoadMoreStatus.End }
            assertEquals(added.map { it.name }, search.rvResult.rows<Course>().map { it.name })
        } finally {
            synchronized(store) { store.courses.removeAll(added) }
        }
    }
}
