/*
 * Three no-argument callbacks: left button, right button and dismissal.
 */
package com.quaderix.zytC.ui.dialog

interface OnConfirmHintListener {
    fun onLeftClick()

    fun onRightClick()

    fun dismiss();
}
