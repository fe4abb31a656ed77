/*
 * Checks that the floating player flag in PlayingInfo follows the scroll direction reported to
 * CommonProblemActivity.onShowFloatChange, but only while something is playing. A scroll up (dy
 * -5) leaves the flag off while nothing plays and turns it on once isPlaying is true, and a scroll
 * down on a list that cannot move further turns it off.
 */
package com.quaderix.zytC.base

import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.TestServer
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.idle
import com.quaderix.zytC.ui.mine.activity.help.CommonProblemActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloatOnScrollTest {
    @Test
    fun floatingPlayerShowsWhileAListScrollsUpAndHidesAtItsEnd() {
        // Read only for the side effects of reaching the server, before the activity is built.
        TestServer.server
        val screen = Robolectric.buildActivity(CommonProblemActivity::class.java).setup().get()
        val info = PlayingInfo.getInstance()
        val list = RecyclerView(screen)
        // Starts from false, so the later true can only come from the call.
        info.showFloatView.value = false
        screen.onShowFloatChange(list, 0, -5)
        idle()
        assertEquals(false, info.showFloatView.value) // nothing is playing
        info.isPlaying.value = true
        screen.onShowFloatChange(list, 0, -5)
        idle()
        assertEquals(true, info.showFloatView.value)
        screen.onShowFloatChange(list, 0, 5) // the list can't scroll further down
        idle()
        assertEquals(false, info.showFloatView.value)
        // Put back, so the shared instance is not left playing after this method.
        info.isPlaying.value = false
    }
}
