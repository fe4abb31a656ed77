/*
 * Callback contract with separate methods for studying and for dismissal.
 */
package com.quaderix.zytC.ui.dialog

interface OnAuditionHintListener {
    /**
     * 学习
     */
    fun onStudy()

    /**
     * 关闭
     */
    fun onDismiss()
}
