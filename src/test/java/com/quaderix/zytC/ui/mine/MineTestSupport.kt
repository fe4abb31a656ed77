/*
 * Shared helpers for the mine-tab cases. Screens holds the application, the local server and its
 * store, and every ActivityController it builds; close() shuts those down in reverse order along
 * with the Room database. Screens can also find started activities, open MainActivity on a tab,
 * and read or seed the store under its lock. The extension functions find a single child fragment,
 * bind a list row, fire a pull-to-refresh, and run the failed-then-retried load-more sequence on
 * paged lists.
 */
package com.quaderix.zytC.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.idle
import com.quaderix.zytC.offline
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.ui.recommend.layOut
import com.quaderix.zytC.waitUntil
import kotlinx.android.synthetic.main.activity_main.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.Store

/** The screens a test starts; [close] them (and the Room database) after the test. */
class Screens {
    val app = RuntimeEnvironment.getApplication()
    val server = TestServer.server
    val store: Store = server.store()
    val controllers = mutableListOf<ActivityController<*>>()

    /**
     * The default intent targets type explicitly; passing null builds the activity without one.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    fun close() {
        // runCatching lets every controller and the database be closed even when one close throws.
        controllers.reversed().forEach { runCatching { it.close() } }
        AppDatabase.closeDatabase()
    }

    /** The next activity the app starts that is a [type] (waiting for it at most 5 s). */
    fun started(type: Class<*>): Intent {
        var found: Intent? = null
        waitUntil {
            // Each poll drains the queue, so intents for other types started before the match are
            // lost.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        }
        return found!!
    }

    /** MainActivity as the app opens it, switched to the bottom tab [id], and that tab's fragment. */
    inline fun <reified F : Fragment> tab(id: Int): Pair<MainActivity, F> {
        val main = start(MainActivity::class.java)
        main.nav.selectedItemId = id
        idle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /**
     * getValue throws for an id the store does not hold.
     */
    fun user(id: Int): Store.User = synchronized(store) { store.usersById.getValue(id) }

    /**
     * Adds one Subscription per teacher, stamped with Store.now(); nothing here checks for an
     * existing one.
     */
    fun subscribe(userId: Int, vararg teachers: Int) = synchronized(store) {
        teachers.forEach { teacher ->
            store.subscriptions += Store.Subscription().apply { this.userId = userId; teacherId = teacher; time = Store.now() }
        }
    }
}

/** The one fragment (or dialog) of type [T] this activity holds. */
inline fun <reified T : Fragment> FragmentActivity.child(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().single()

/** The bound row view at [position], after laying the list out around it. */
fun RecyclerView.row(position: Int): View {
    // Scrolling and then laying out makes sure the position has a bound holder; the !! throws if
    // it still has none.
    scrollToPosition(position)
    layOut(this)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Pulls to refresh as the user does, through the layout's own listener. */
fun SwipeRefreshLayout.pull() =
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/**
 * Waits for each list's first page of 20 rows, then, list by list, a load-more that fails (asked for offline, its
 * status answers NO_NETWORK) and the user's retry online through the load-more row, in the failed state an ERROR
 * answer leaves it in; the retry must bring row 21. Every first page is in before a load-more goes offline, so no
 * first page fails with it.
 */
fun failLoadMoreThenRetry(vararg lists: Pair<BaseQuickAdapter<*, *>, LiveData<LoadStatus>>) {
    // All lists must hold their first 20 rows before any of them goes offline.
    waitUntil { lists.all { it.first.data.size == 20 } }
    for ((adapter, status) in lists) {
        offline {
            adapter.loadMoreModule.loadMoreToLoading()
            waitUntil { status.value == LoadStatus.NO_NETWORK }
        }
        adapter.loadMoreModule.loadMoreFail()
        adapter.loadMoreModule.loadMoreToLoading()
        // Passes only once the list holds exactly 21 rows, so the retry must add a single row to
        // the first page's 20.
        waitUntil { adapter.data.size == 21 }
    }
}
