/*
 * Callback reporting whether the current input is considered proper.
 */
package com.brivalor.inputboxview.listener

/**
 * 是否为正确的输入数据
 */
interface OnInputDataStateListener {
    fun onInputState(isProper: Boolean)
}
