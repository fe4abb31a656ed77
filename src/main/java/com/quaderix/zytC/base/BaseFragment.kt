/*
 * Supplies an abstract fragment base that inflates a layout chosen by the subclass, then calls
 * initData before initView once the view exists. It also builds a configurable empty-state view,
 * runs a runtime permission flow, and toggles the shared floating-player visibility from scroll
 * callbacks. The permission flow is split between checkPermissions and onRequestPermissionsResult,
 * which share the listener, the denied-permission map and the dialog flag. checkPermissions must
 * run before a result arrives, because the result handler reads the lateinit fields that it sets.
 */
package com.quaderix.zytC.base

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.custom.floatview.FloatingWindowService
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.custom.stateLayout.StateLayout
import com.quaderix.zytC.ui.main.MainActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.dpToPx

abstract class BaseFragment :Fragment(){
    /**
     * Set by checkPermissions; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var permissionListener: Listeners.PermissionListener

    /**
     * 获取布局图的id
     */
    protected abstract var layoutId: Int

    /**
     * 初始化布局
     */
    protected abstract fun initView()
    /**
     * 初始化数据
     */
    protected abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }
    /**
     * 视图构建完成后调用
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data setup runs first, so initView already sees whatever initData prepared.
        initData()
        initView()
    }
    var stateLayout: StateLayout?=null


    /**
     * Empty by default and not called anywhere in this class.
     */
    open fun onRetry(){

    }

    fun isFloatServiceRunning():Boolean{
        // Passes only the simple class name, so isServiceRunning does a substring match against
        // each running service's fully qualified name.
        return isServiceRunning(requireContext(),FloatingWindowService::class.simpleName)
    }

    open fun onReturnHome(){
        val intent = Intent(requireContext(), MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are finished instead of
        // a new copy being stacked on top.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        startActivity(intent)
    }

   /**
    * The desc default calls getString when the function is invoked, so the fragment must be
    * attached. verticalPadding defaults to 20dp converted to pixels.
    */
   open fun getDefaultListEmptyView(
        dayIcon:Int=R.mipmap.img_empty_video,
        nightIcon:Int=R.mipmap.img_empty_video_night,
        iconWidth:Int= ViewGroup.LayoutParams.WRAP_CONTENT,
        desc:String?=getString(R.string.empty_data),
        showButton:Boolean=true,
        verticalPadding:Int=20f.dpToPx().toInt(),
        layoutWidth:Int=ViewGroup.LayoutParams.MATCH_PARENT,
        layoutHeight:Int=ViewGroup.LayoutParams.MATCH_PARENT,
       ):View{
        // Inflated with no parent, so the root's layoutParams are normally null; the fallback
        // further down handles that.
        val emptyView = layoutInflater.inflate(R.layout.layout_state_empty, null)
        val emptyRoot = emptyView.findViewById<ConstraintLayout>(R.id.cl_parent)
        emptyRoot.setPadding(emptyRoot.paddingLeft,verticalPadding,emptyRoot.paddingRight,verticalPadding)
        emptyView.findViewById<TextView>(R.id.tv_msg).text=desc ?: ""
        val ivImage = emptyView.findViewById<ImageView>(R.id.ib_icon)
        val layoutParams = ivImage.layoutParams as ConstraintLayout.LayoutParams
        // The iconWidth argument sets the icon's height; with the WRAP_CONTENT default, the icon
        // sizes itself to its image.
        layoutParams.height=iconWidth
        ivImage.layoutParams=layoutParams
        // The night icon is used only when the app-wide default is explicitly MODE_NIGHT_YES.
        // Follow-system modes get the day icon even when the system is dark.
        ivImage.setImageResource(if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) nightIcon else dayIcon)
        emptyView.findViewById<TextView>(R.id.bt_retry).apply {
            visibility=if (showButton) View.VISIBLE else View.GONE
           setOnClickListener {
               // The button calls onReturnHome, which subclasses can override.
               onReturnHome()
           }
       }
        // Either existing or newly created params are used, and width and height are overwritten
        // in both cases.
        emptyView.layoutParams= (emptyView.layoutParams ?: ViewGroup.LayoutParams(layoutWidth, layoutHeight)).apply {
            this.height=layoutHeight
            this.width=layoutWidth
        }
        return emptyView
    }



    /**
     * Maps each denied permission to [display name, reason]. It is rebuilt on every check and read
     * by the result handler.
     */
    private lateinit var deniedPermissions: HashMap<String, Array<String>>
    /**
     * Cleared when a rationale dialog is shown before the request, so a later denial skips a
     * second dialog. It is set back to true after a full grant or after that skipped denial.
     */
    private var showPermissionDialogOnDenied = true

    /**
     * permissions, permissionsCN and reasons are parallel arrays indexed together. If a denied
     * permission sits at index 2 while reasons has only two entries, the lookup throws.
     */
    fun checkPermissions(
        permissions: Array<String>,
        permissionsCN: Array<String>,
        reasons: Array<String>,
        listener: Listeners.PermissionListener
    ) {
        permissionListener = listener
        // Before API 23, permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionListener.onGranted()
        } else {
            deniedPermissions = HashMap()
            permissions.forEachIndexed { index, permission ->
                if (ContextCompat.checkSelfPermission(this.activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions[permission] = arrayOf(permissionsCN[index], reasons[index])
                }
            }
            if (deniedPermissions.isEmpty()) {
                permissionListener.onGranted()
            } else {
                val permissionNames = StringBuilder()
                val permissionReasons = StringBuilder()
                deniedPermissions.forEach { (type, info) ->
                    if (shouldShowRequestPermissionRationale(type)) {
                        permissionNames.append(info[0]).append(",")
                        permissionReasons.append(info[1]).append("\n")
                    }
                }
                if (permissionNames.isNotBlank() && permissionReasons.isNotBlank()){
                    showPermissionDialogOnDenied = false
                    // Drops the trailing separator, so "A,B," becomes "A,B" and the reasons lose
                    // their final newline.
                    showPermissionDeniedDialog(permissionNames.deleteCharAt(permissionNames.length - 1).toString(),permissionReasons.deleteCharAt(permissionReasons.length - 1).toString()){
                        // The request starts only after the user taps the button, and onShowReason
                        // follows immediately without waiting for the result.
                        requestPermissions(deniedPermissions.keys.toTypedArray(), Constant.PERMISSION_CODE)
                        permissionListener.onShowReason()
                    }
                }else{
                    requestPermissions(deniedPermissions.keys.toTypedArray(), Constant.PERMISSION_CODE)
                }

            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // PERMISSION_CODE matches the code passed to requestPermissions; an empty result means the
        // request was interrupted and is ignored.
        if (requestCode == Constant.PERMISSION_CODE && grantResults.isNotEmpty()) {
            // Collects the denied permissions in the order the system reported them.
            val deniedList = buildList<String> {
                grantResults.forEachIndexed { index, grantResult ->
                    val permission = permissions[index]
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        add(permission)
                    }
                }
            }
            if (deniedList.isEmpty()) {
                showPermissionDialogOnDenied = true
                permissionListener.onGranted()
            } else {
                // The denied permissions of one request get one dialog or one onDenied together.
                val denied = deniedList.mapNotNull { deniedPermissions[it] }
                if (denied.isNotEmpty()) {
                    if (showPermissionDialogOnDenied) {
                        showPermissionDeniedDialog(denied.joinToString(",") { it[0] }, denied.joinToString("\n") { it[1] }) {
                            permissionListener.onDenied(deniedList)
                        }
                    } else {
                        // This denial already had its explanation before the request, so the flag
                        // is reset and the listener is told directly.
                        showPermissionDialogOnDenied = true
                        permissionListener.onDenied(deniedList)
                    }
                }
            }
        }
    }
    private fun showPermissionDeniedDialog(permissionNames:String,reason: String, action: () -> Unit) {
        // Not cancelable, so the only way to dismiss it is the positive button, which always runs
        // action.
        AlertDialog.Builder(this.activity).setTitle("缺少【$permissionNames】权限").setMessage(reason)
            .setCancelable(false).setPositiveButton(R.string.i_know) { _, _ -> action() }
            .show()
    }


    open fun isServiceRunning(mContext: Context, className:String?): Boolean{
        var isRunning = false
        if (TextUtils.isEmpty(className)) {
            return false
        }
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE places no limit on the list. From API 26 this call returns only the
        // caller's own services.
        val serviceList = activityManager.getRunningServices(Int.MAX_VALUE)

        if (serviceList.size <= 0) {
            return false
        }
        Log.e("OnlineService：",className!!)
        for (i in serviceList.indices) {
            Log.e("serviceName：",serviceList[i].service.className)
            // A substring match: any service whose name contains className counts, for example a
            // name that ends in FloatingWindowServiceHelper.
            if (serviceList[i].service.className.contains(className)) {
                isRunning = true
                break
            }
        }
        return isRunning
    }







    private fun showFloatView(show:Boolean) {
        // Posts only when the state changes and the player is playing. postValue is delivered
        // later, so calls made before delivery compare against the old value and may post again.
        if (PlayingInfo.getInstance().showFloatView.value != show && PlayingInfo.getInstance().isPlaying.value == true){
            PlayingInfo.getInstance().showFloatView.postValue(show)
        }
    }
    /**
     * As custom.ScrollChangeEvent: the floating player shows while the content scrolls up and hides
     * at the bottom.
     */
    fun onShowFloatChange(v: NestedScrollView,scrollX: Int, scrollY: Int,oldScrollX: Int, oldScrollY: Int){
        // The bottom is reached when scrollY equals the child height minus the viewport height.
        // For example, 2000 − 800 gives 1200. With no child, the target is negative and never
        // matched.
        if (scrollY == (v.getChildAt(0)?.measuredHeight ?: 0) - v.measuredHeight) showFloatView(false)
        else if (scrollY < oldScrollY) showFloatView(true)
    }

    fun onShowFloatChange(recyclerView: RecyclerView, dx: Int, dy: Int){
        // A downward scroll that can go no further hides the player, and any upward scroll shows
        // it.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) showFloatView(false) else if (dy < 0) showFloatView(true)
    }
}
