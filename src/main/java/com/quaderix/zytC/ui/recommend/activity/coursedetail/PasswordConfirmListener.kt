/*
 * Handles confirmation of the live room password dialog. Empty input only shows a toast and
 * returns. Otherwise it hides the soft keyboard and, 100 ms later, dismisses the dialog and starts
 * LivePlayActivity with the room id, the course and the typed password.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.quaderix.zytC.R
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.ui.recommend.activity.playdetail.LivePlayActivity
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.hideSoftInput

//密码确认点击事件
class PasswordConfirmListener(
    private val activity: CourseDetailActivity,
    private val inputServer: EditText,
    private val view: View,
    private val id: Int,
    private val course: Course
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val password = inputServer.text.toString()
        if (password.isEmpty()) {
            ToastUtils.show(activity.getString(R.string.input_live_room_password))
            return
        }
        //隐藏键盘
        hideSoftInput(view)

        // The dismissal and the launch both wait 100 ms after the keyboard hide request.
        view.postDelayed({
            dialog.dismiss()
            LivePlayActivity.start(activity, id, course, password)
        }, 100)
    }

}
