/*
 * Callback run after a commit hint dialog closes itself on its timer.
 */
package com.quaderix.zytC.ui.dialog

interface CommitHintDismissListener{
    fun dismiss()
}
