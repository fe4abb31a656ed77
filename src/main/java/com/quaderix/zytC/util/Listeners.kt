/*
 * Groups callback interfaces, here the three outcomes of a permission request.
 */
package com.quaderix.zytC.util

object Listeners {
    interface PermissionListener {
        fun onShowReason()
        fun onGranted()
        fun onDenied(permissions: List<String>)
    }
}
