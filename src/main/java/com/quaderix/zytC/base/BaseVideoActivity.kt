/*
 * Base activity for video screens, built on the player library's BaseActivity, that sets the
 * status-bar style from the app's night-mode setting, builds an empty-state view and shows or
 * hides one reused progress dialog. Runtime permissions take two steps: checkPermissions stores
 * the listener and the ungranted permissions, may show a rationale dialog, then requests them, and
 * onRequestPermissionsResult reads that stored state to report grant or denial. The flag
 * showPermissionDialogOnDenied is shared between the two steps so a denial right after a rationale
 * dialog is reported without a second dialog. checkPermissions must run before any result arrives,
 * because the listener and map are lateinit.
 */
package com.quaderix.zytC.base

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.ui.dialog.ProgressDialogFragment
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.dpToPx

abstract class BaseVideoActivity : com.aliyun.player.aliyunplayerbase.activity.BaseActivity() {

    private lateinit var permissionListener: Listeners.PermissionListener
    private lateinit var deniedPermissions: HashMap<String, Array<String>>
    private lateinit var progressDialogFragment: ProgressDialogFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        // The status-bar mode is applied before the superclass's onCreate runs.
        initStatusBar()
        super.onCreate(savedInstanceState)
    }

    private fun initStatusBar() {
        // Only MODE_NIGHT_YES counts as dark; follow-system and unspecified modes get the light
        // style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            StatusBarUtil.setDarkMode(this)
        } else {
            StatusBarUtil.setLightMode(this)
        }
    }

    protected abstract fun initView()

    protected abstract fun initData()

    open fun onReturnHome() {
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity is already in the back stack, the activities above it
        // are finished instead of a new instance being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Returns a detached view for subclasses to set as a list's empty view; a null desc shows
     * empty text.
     */
    open fun getDefaultListEmptyView(
        dayIcon: Int = R.mipmap.img_empty_video, nightIcon: Int = R.mipmap.img_empty_video_night,
        iconWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT, desc: String? = getString(R.string.empty_data), showButton: Boolean = true,
        verticalPadding: Int = 20f.dpToPx().toInt(),
        layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT,
        layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
    ): View {
        // Inflated with a null root, so the view has no layoutParams until the assignment further
        // down supplies them.
        val stateView = layoutInflater.inflate(R.layout.layout_state_empty, null)
        stateView.findViewById<ConstraintLayout>(R.id.cl_parent).apply {
            setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
        }
        stateView.findViewById<TextView>(R.id.tv_msg).text = desc ?: ""
        stateView.findViewById<ImageView>(R.id.ib_icon).apply {
            // The iconWidth value is written to the icon's height; the WRAP_CONTENT default keeps
            // the image's own size.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply { height = iconWidth }
            setImageResource(
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    nightIcon
                } else {
                    dayIcon
                }
            )
        }
        stateView.findViewById<TextView>(R.id.bt_retry).apply {
            isVisible = showButton
            // The button calls onReturnHome, so a subclass override changes where it leads.
            setOnClickListener { onReturnHome() }
        }
        stateView.layoutParams = (stateView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).apply {
            width = layoutWidth
            height = layoutHeight
        }
        return stateView
    }

    fun showProgressDialog(@StringRes message: Int = R.string.loading) {
        // Created on first use and reused by every later call.
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment.show(supportFragmentManager, message, false)
    }

    fun hideProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            // Calling this before any show, or after the dialog has closed, does nothing.
            if (progressDialogFragment.isVisible) {
                progressDialogFragment.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts as back, but the result still comes from super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    protected fun getBackIconResource(): Int {
        return if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            R.mipmap.ic_back_white
        } else {
            R.mipmap.ic_back_black
        }
    }

    protected fun isNightMode() = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES

    protected fun checkPermissions(permissions: Array<String>, permissionsCN: Array<String>, reasons: Array<String>, listener: Listeners.PermissionListener) {
        permissionListener = listener
        // Below Android 6.0 permissions are granted at install time, so the listener is told
        // granted at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionListener.onGranted()
            return
        }
        // Keyed by permission, holding [display name, reason]; permissionsCN and reasons are read
        // by the same index, so they must be at least as long as permissions.
        deniedPermissions = hashMapOf()
        // 遍历没有被授予的权限
        permissions.forEachIndexed { index, permission ->
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions[permission] = arrayOf(permissionsCN[index], reasons[index])
            }
        }
        // 全部授予
        if (deniedPermissions.isEmpty()) {
            permissionListener.onGranted()
            return
        }
        val permissionNames = StringBuilder()
        val reason = StringBuilder()
        // Only permissions the system flags for a rationale are gathered; if CAMERA and STORAGE
        // are denied and only CAMERA is flagged, the dialog names just CAMERA, yet both are
        // requested.
        deniedPermissions.forEach { entry ->
            //用户点了选项拒绝申请时返回true或者点击某些硬权限管理APP时返回true
            if (shouldShowRequestPermissionRationale(entry.key)) {
                permissionNames.append(entry.value[0]).append(",")
                reason.append(entry.value[1]).append("\n")
            }
        }
        // No flagged permission, as on a first request, means a direct request with no dialog.
        if (permissionNames.isBlank() || reason.isBlank()) {
            requestPermissions(deniedPermissions.keys.toTypedArray(), Constant.PERMISSION_CODE)
        } else {
            // Cleared so the result handler will not show a second dialog for this request.
            showPermissionDialogOnDenied = false
            // Drops the trailing separators, e.g. "Camera,Storage," becomes "Camera,Storage".
            permissionNames.deleteCharAt(permissionNames.length - 1)
            reason.deleteCharAt(reason.length - 1)
            showPermissionDeniedDialog(permissionNames.toString(), reason.toString()) {
                requestPermissions(deniedPermissions.keys.toTypedArray(), Constant.PERMISSION_CODE)
                // onShowReason is called after the request is launched, once the user closes the
                // dialog.
                permissionListener.onShowReason()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // PERMISSION_CODE must match the request code passed to requestPermissions in
            // checkPermissions.
            Constant.PERMISSION_CODE -> {
                // The system returns empty results when the request is interrupted; then no
                // callback is made.
                if (grantResults.isNotEmpty()) {
                    val deniedList = mutableListOf<String>()
                    // permissions and grantResults are parallel arrays from the system.
                    grantResults.forEachIndexed { index, grantResult ->
                        val permission = permissions[index]
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permission)
                        }
                    }
                    if (deniedList.isEmpty()) {
                        permissionListener.onGranted()
                    } else {
                        deniedList.forEach {
                            deniedPermissions.forEach { entry ->
                                if (it == entry.key) {
                                    // With the flag set, a dialog is shown and onDenied waits for
                                    // the user's tap; return@forEach only skips the rest of this
                                    // inner pass.
                                    if (showPermissionDialogOnDenied) {
                                        showPermissionDeniedDialog(entry.value[0], entry.value[1]) {
                                            permissionListener.onDenied(deniedList)
                                        }
                                        return@forEach
                                    }
                                    // The flag was cleared by a rationale dialog; it is reset for
                                    // the next request and the denial is reported at once.
                                    showPermissionDialogOnDenied = true
                                    permissionListener.onDenied(deniedList)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Cleared while the rationale dialog has already been shown for the current request
    private var showPermissionDialogOnDenied = true
    /**
     * The dialog cannot be cancelled, so action runs only from the positive button; the title
     * fills lack_permission with the names.
     */
    private fun showPermissionDeniedDialog(permissionNames: String, reason: String, action: () -> Unit) {
        AlertDialog.Builder(this).setTitle(String.format(getString(R.string.lack_permission), permissionNames))
                .setMessage(reason).setCancelable(false).setPositiveButton(R.string.i_know) { _, _ ->
                    action()
                }.show()
    }

}
