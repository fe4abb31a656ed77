/*
 * Shows short toasts through one Toast reference held in the companion. show cancels any toast
 * still held before making a new one, so a new message replaces the old one instead of queuing
 * behind it.
 */
package com.quaderix.zytC.util

import android.view.Gravity
import android.widget.Toast
import com.quaderix.zytC.MyApp

class ToastUtils {
    companion object {
        private var toast: Toast? = null
        private fun getToast(): Toast {
            if (toast == null) {
                synchronized(this) {
                    if (toast == null) {
                        toast = Toast.makeText(MyApp.instance, "", Toast.LENGTH_SHORT);
                        toast!!.setGravity(Gravity.CENTER, 0, 0)
                    }
                }
            }
            return toast!!
        }

        /**
         * The gravity defaults to centre, and both offsets are always zero.
         */
        fun show(content: String, gravity: Int = Gravity.CENTER) {
            if (toast != null) {
                toast!!.cancel()
            }
            toast = Toast.makeText(MyApp.instance, content, Toast.LENGTH_SHORT);
            toast!!.setGravity(gravity, 0, 0)
            toast!!.show()
        }
    }
}
