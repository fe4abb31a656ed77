/*
 * Shared dialog button handler that dismisses the dialog, whichever button was pressed.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
