/*
 * Drives an SMS verification-code screen for four flows: login, new phone for modification,
 * old-phone check and phone binding. The intent extras read in initData choose the flow and supply
 * the phone number and token that initView and getPhoneCode use. initView requests the first code
 * at once, and the entered code is submitted through the view model. The view model's status
 * LiveData drive the progress dialog, a resend countdown and success hints. tokenData either posts
 * the token to loginToken or, in the old-phone flow, opens ModifyPhoneActivity.
 */
package com.quaderix.zytC.ui.login.code

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.codeView.VerificationCodeInputView
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.CommitHintDismissListener
import com.quaderix.zytC.ui.mine.activity.setting.ModifyPhoneActivity
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.hideSoftInput
import com.quaderix.zytC.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_code.*

class CodeActivity : BaseVmActivity<CodeViewVM>() {

    companion object {
        const val CODE_TYPE = "code_type"

        // 登录的验证码
        const val TYPE_LOGIN_CODE = 1

        // 修改手机的验证码
        const val TYPE_MODIFY_PHONE_CODE = 2

        // 原手机号的验证码
        const val TYPE_OLD_PHONE_CODE = 3

        // 绑定手机验证码
        const val TYPE_BIND_CODE = 4

        const val PHONE_NUM = "phone_num"
        const val MODIFY_TOKEN = "modifyToken"
        const val REQUEST_MODIFY_PHONE = 11
        /**
         * Launches for a result so the caller gets the RESULT_OK set in goMain. mobile and
         * modifyToken default to null, but the login, modify and bind flows dereference them with
         * !!, so callers of those flows must pass them.
         */
        fun start(
            activity: Activity,
            codeType: Int,
            mobile: String? = null,
            modifyToken: String? = null,
            requestCode: Int
        ) {
            activity.startActivityForResult(
                Intent(activity, CodeActivity::class.java)
                    .putExtra(CODE_TYPE, codeType)
                    .putExtra(PHONE_NUM, mobile)
                    .putExtra(MODIFY_TOKEN, modifyToken),
                requestCode
            )
        }
    }

    // 验证码类型
    private var codeType: Int = TYPE_LOGIN_CODE
    // Required by every flow except TYPE_OLD_PHONE_CODE, which requests and submits codes without
    // a number.
    private var phoneNum: String? = null

    private var modifyToken: String? = null

    override fun initData() {
        // A missing extra falls back to the login flow.
        codeType = intent.getIntExtra(CODE_TYPE, TYPE_LOGIN_CODE)
        phoneNum = intent.getStringExtra(PHONE_NUM)
        modifyToken = intent.getStringExtra(MODIFY_TOKEN)

    }

    override var layoutId = R.layout.activity_code


    private var timer: CountDownTimer? = null

    private fun startTimer() {
        tvSend.isEnabled = false
        // Runs for 60000 ms in 1000 ms ticks. For example, 59400 ms remaining becomes 59 by
        // integer division. tvSend stays disabled until onFinish restores the resend label.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tvSend.isEnabled = true
                tvSend.text = getString(R.string.resent_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                val time = millisUntilFinished / 1000
                tvSend.text = time.toString() + getString(R.string.regain)
            }

        }
        timer?.start()
    }

    override fun initView() {
        ivBack.setImageResource(
            if (isNightMode()) R.mipmap.ic_back_white else R.mipmap.ic_back_black
        )
        // 设置状态栏颜色
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))

        tvPhoneDesc.apply {
            // A null phone number appends an empty suffix, leaving only the prefix text.
            val phoneStr =
                SpannableString(getString(R.string.sent_to_phone) + (phoneNum ?: ""))
            if (isNightMode()) {
                // The span starts at the total length minus the phone length, so only the trailing
                // number is coloured. With a null phone the start equals the length, giving an
                // empty span.
                phoneStr.setSpan(
                    ForegroundColorSpan(color(R.color.textColorRedLight)),
                    phoneStr.length - (phoneNum?.length ?: 0),
                    phoneStr.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

                )
            }
            text = phoneStr
        }
        ivBack.setOnClickListener {
            onBackPressed()
        }
        codeView.setOnInputListener(object : VerificationCodeInputView.OnInputListener {
            override fun onInput() {}
            // A null code is ignored. Otherwise the submit call is chosen by codeType, and the
            // old-phone flow sends only the code.
            override fun onComplete(code: String?) {
                codeView.hideSoftInput()
                code?.let {
                    when (codeType) {
                        TYPE_LOGIN_CODE -> mViewModel.requestLoginByCode(phoneNum!!, code)
                        TYPE_MODIFY_PHONE_CODE -> mViewModel.requestModifyPhone(
                            code,
                            phoneNum,
                            modifyToken
                        )
                        TYPE_OLD_PHONE_CODE -> mViewModel.requestModifyPhone(code)
                        TYPE_BIND_CODE -> mViewModel.requestWeChatBindPhone(
                            phoneNum!!,
                            code,
                            modifyToken!!
                        )
                    }
                }

            }
        })
        tvSend.setOnClickListener {
            getPhoneCode()
        }
        // 默认获取验证码
        getPhoneCode()
    }

    // Called once from initView and again on each tvSend click. The numeric second argument is the
    // only difference between the login and bind requests.
    private fun getPhoneCode() {
        when (codeType) {
            TYPE_LOGIN_CODE -> mViewModel.requestGetPhoneCode(phoneNum!!, 0)
            TYPE_MODIFY_PHONE_CODE -> mViewModel.requestGetModifyCode(phoneNum!!)
            TYPE_OLD_PHONE_CODE -> mViewModel.requestGetModifyCode()
            TYPE_BIND_CODE -> mViewModel.requestGetPhoneCode(phoneNum!!, 2)
        }
    }

    override fun observe() {
        super.observe()
        // On SUCCESS any running countdown is cancelled before a new one starts, so only one timer
        // writes to tvSend. Every other non-loading status just hides the dialog.
        mViewModel.getCodeStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    showHint(getString(R.string.sent_msg_code_hint), null)
                    timer?.cancel()
                    startTimer()
                }
                else -> {
                    hideProgressDialog()
                }
            }
        })

        mViewModel.loginByCodeStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    // TYPE_OLD_PHONE_CODE has no branch here, so that flow shows no hint. It
                    // continues through the tokenData observer instead.
                    when (codeType) {
                        TYPE_LOGIN_CODE -> showHint(getString(R.string.login_success),
                            object : CommitHintDismissListener {
                                override fun dismiss() {
                                    goMain()
                                }
                            })
                        // Unlike login and binding, a successful phone change ends through
                        // onReturnHome rather than goMain.
                        TYPE_MODIFY_PHONE_CODE -> {
                            showHint(
                                getString(R.string.modify_phone_success),
                                object : CommitHintDismissListener {
                                    override fun dismiss() {
                                        onReturnHome()
                                    }
                                })
                        }
                        TYPE_BIND_CODE -> {
                            showHint(getString(R.string.login_success),
                                object : CommitHintDismissListener {
                                    override fun dismiss() {
                                        goMain()
                                    }
                                })
                        }
                    }
                }
                else -> {
                    hideProgressDialog()
                }
            }
        })
        mViewModel.apply {
            // Three flows forward the received token to loginToken with postValue. The old-phone
            // flow instead passes it to ModifyPhoneActivity.start.
            tokenData.observe(this@CodeActivity, Observer {
                when (codeType) {
                    TYPE_LOGIN_CODE -> {
                        loginToken.postValue(it)
                    }

                    TYPE_MODIFY_PHONE_CODE -> {
                        loginToken.postValue(it)
                    }

                    TYPE_BIND_CODE -> {
                        loginToken.postValue(it)
                    }

                    TYPE_OLD_PHONE_CODE -> {
                        ModifyPhoneActivity.start(this@CodeActivity, it)
                    }
                }
            })
        }
    }

    private fun goMain() {
        // The result must be set before finish so it reaches the activity that called start.
        setResult(Activity.RESULT_OK)
        finish()
    }

    // A null listener, as used after a code is sent, shows the hint without any follow-up on
    // dismissal.
    private fun showHint(hint: String, listener: CommitHintDismissListener?) {
        val dialog = CommitHintDialog.newInstance(hint, listener = listener)
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // This call is made on the activity, not the dialog, and stops touches outside the
        // activity window from finishing it.
        setFinishOnTouchOutside(false)
        // The dialog is tagged with the activity's simple class name in the fragment manager.
        dialog.show(supportFragmentManager, CodeActivity::class.java.simpleName)

    }


    override fun viewModelClass(): Class<CodeViewVM> {
        return CodeViewVM::class.java
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating tvSend after the activity is
        // destroyed.
        timer?.cancel()
    }

}
