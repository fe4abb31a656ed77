/*
 * Shared helpers for the course-area tests. They give access to the application and the server's
 * store, launch an activity fully set up and visible, and open the detail page with the extras its
 * callers pass. They also read started intents, shown fragments and the latest toast. openDetail
 * touches TestServer.server first, then waits until the detail's data has loaded and idles 100 ms
 * more before returning.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.idle
import com.quaderix.zytC.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Shared steps of the course-area tests: open screens the way the app does and read what they show. */
val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * A getter, so every read goes through TestServer.server.store() instead of holding a value
 * captured once.
 */
val store get() = TestServer.server.store()

inline fun <reified T : Activity> launch(intent: Intent): T =
    Robolectric.buildActivity(T::class.java, intent).setup().visible().get()

/** The detail page with the extras its callers (home lists, banners, "guess you like") put. */
fun openDetail(courseId: Int, live: Boolean = false): CourseDetailActivity {
    TestServer.server
    val detail = launch<CourseDetailActivity>(Intent(app, CourseDetailActivity::class.java)
        .putExtra("courseId", courseId).putExtra("isLive", live))
    // Returning only after detailData is set lets callers read the views filled from it straight
    // away.
    waitUntil { detail.mViewModel.detailData.value != null }
    idle(100)
    return detail
}

/** The next activity [from] started (the whole app's list, in order). */
fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity

/**
 * Consumes the next started intent, just as started does.
 */
fun startedClass(from: Activity): String? = started(from)?.component?.className

/**
 * Returns the newest fragment of type T and throws if there is none.
 */
inline fun <reified T : Fragment> FragmentManager.last(): T = fragments.filterIsInstance<T>().last()

inline fun <reified T : Fragment> FragmentActivity.shown(): T = supportFragmentManager.last()

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
