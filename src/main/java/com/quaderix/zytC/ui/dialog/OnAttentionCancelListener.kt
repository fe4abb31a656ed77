/*
 * Callback contract with one method for cancel and one for confirm.
 */
package com.quaderix.zytC.ui.dialog

interface OnAttentionCancelListener {
    /**
     * 取消
     */
    fun onCancel()

    /**
     * 确认
     */
    fun onConfirm()
}
