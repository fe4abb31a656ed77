/*
 * Collects name, ID number, phone and verification code for a teacher application, and sends them
 * through ToBeTeacherVM. The code button asks for an SMS code for the phone. On success it shows a
 * hint dialog and starts a 60-second countdown that keeps the button disabled. The submit button
 * sends all four fields, and a successful submission shows a toast and closes the screen. The
 * timer field is shared by startTimer, the code-status observer and onDestroy, so only one
 * countdown runs at a time.
 */
package com.quaderix.zytC.ui.mine.activity.toBeTeacher

import android.os.CountDownTimer
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.CommitHintDismissListener
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_to_be_teacher.*
import org.jetbrains.anko.backgroundColor

class ToBeTeacherActivity : BaseVmActivity<ToBeTeacherVM>() {
    // The layout is fixed; assignments are ignored
    override var layoutId: Int
        get() = R.layout.activity_to_be_teacher
        set(value) {}

    override fun viewModelClass(): Class<ToBeTeacherVM> {
        return ToBeTeacherVM::class.java
    }

    /**
     * Holds the running countdown so it can be cancelled before a restart and when the activity is
     * destroyed.
     */
    private var timer : CountDownTimer ?= null

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.input_info)


        tvCode.setOnClickListener{
            if (checkInput(isCode = true)){
                // Only the phone number is sent for a code, even though the name and ID fields
                // must also be filled first.
                mViewModel.requestGetCode(etPhone.text.toString())
            }
        }

        tvCommit.setOnClickListener {
            if (checkInput(isCode = false)){
                // Arguments go in the order code, phone, ID number, name.
                mViewModel.requestToBeTeacher(etCode.text.toString(), etPhone.text.toString(), etIdNo.text.toString(), etName.text.toString())
            }
        }


    }

    /**
     * Checks fields in the order name, ID number, phone, and then the code only when isCode is
     * false. It stops at the first empty one with a toast. For example, requesting a code with the
     * code box empty still returns true once the other three are filled.
     */
    private fun checkInput(isCode: Boolean): Boolean {
        if (etName.text.isNullOrEmpty()){
            ToastUtils.show(getString(R.string.input_real_name))
            return false
        }

        if (etIdNo.text.isNullOrEmpty()){
            ToastUtils.show(getString(R.string.input_id_no))
            return false
        }

        if (etPhone.text.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.input_phone_num))
            return false
        }

        if (!isCode && etCode.text.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.input_verification_code_please))
            return false
        }
        return true
    }

    override fun observe() {
        super.observe()

        mViewModel.run {
            requestStatus.observe(this@ToBeTeacherActivity, Observer {
                when(it){
                    LoadStatus.LOADING ->{
                        showProgressDialog()
                    }

                    // Only a successful submission closes the screen; errors only hide the dialog,
                    // and the entered data stays in place.
                    LoadStatus.SUCCESS ->{
                        hideProgressDialog()
                        ToastUtils.show(getString(R.string.to_be_teacher_commit_success))
                        finish()

                    }

                    else ->{
                        hideProgressDialog()
                    }

                }
            })

            getCodeStatus.observe(this@ToBeTeacherActivity, Observer {
                when(it){
                    LoadStatus.LOADING ->{
                        showProgressDialog()
                    }

                    LoadStatus.SUCCESS ->{
                        hideProgressDialog()
                        showHint(getString(R.string.sent_msg_code_hint),null)
                        // Cancelling any earlier countdown first stops two timers from both
                        // writing to tvCode.
                        timer?.cancel()
                        startTimer()
                    }

                    else ->{
                        hideProgressDialog()
                    }

                }
            })
        }
    }

    private fun startTimer(){
        tvCode.isEnabled = false
        // Runs for 60,000 ms and ticks every 1,000 ms. A tick with 59,000 ms left shows 59
        // followed by the regain text.
        timer = object : CountDownTimer(60*1000,1000){
            override fun onFinish() {
                // After the countdown ends, the button is usable again and its label changes to
                // the resend text.
                tvCode.isEnabled = true
                tvCode.text = getString(R.string.resent_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                tvCode.text = (millisUntilFinished/1000).toString() + getString(R.string.regain)
            }
        }
        timer?.start()
    }

    /**
     * 展示普通提示内容对话框
     */
    private fun showHint(message: String, listener: CommitHintDismissListener?) {
        // 初始化dialog
        val orderCommitHintDialog = CommitHintDialog.newInstance(message, listener = listener)
        // 设置dialog样式
        orderCommitHintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(false)
        // 展示dialog
        orderCommitHintDialog.show(supportFragmentManager, CodeActivity::class.java.simpleName)
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops ticks from updating tvCode after the activity is gone.
        timer?.cancel()
    }
}
