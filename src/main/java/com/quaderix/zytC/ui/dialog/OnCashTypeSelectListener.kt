/*
 * Single callback that delivers the confirmed type as an Int.
 */
package com.quaderix.zytC.ui.dialog

interface OnCashTypeSelectListener {
    /**
     * 确认
     */
    fun onConfirm(type: Int)
}
