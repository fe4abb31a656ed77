/*
 * Callbacks fired on each input change and on completion, with the editable and its text.
 */
package com.brivalor.inputboxview.listener

import android.text.Editable

/**
 * @Description: 输入时监听
 */
interface OnInputDataListener {
    fun onTextChange(editable: Editable, content: String)
    fun onComplete(editable: Editable, content: String)
}
