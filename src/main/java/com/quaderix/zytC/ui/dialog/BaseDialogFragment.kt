/*
 * Base for the dialogs: while a dialog is resumed it hides the shared floating playback view, and
 * on pause it shows the view again, but only while something is playing.
 */
package com.quaderix.zytC.ui.dialog

import androidx.fragment.app.DialogFragment
import com.quaderix.zytC.custom.floatview.PlayingInfo

open class BaseDialogFragment : DialogFragment() {
    override fun onResume() {
        super.onResume()
        showFloatView(false)
    }

    override fun onPause() {
        super.onPause()
        showFloatView(true)
    }

    private fun showFloatView(show: Boolean) {
        with(PlayingInfo.getInstance()) {
            // Posts only when something is playing and the value would actually change.
            if (showFloatView.value != show && isPlaying.value == true) {
                showFloatView.postValue(show)
            }
        }
    }
}
