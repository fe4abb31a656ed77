/*
 * Collects a phone number for either binding a phone or logging in and registering, chosen by an
 * int extra that startForResult passes along with an optional token. initData reads those extras,
 * so it must run before initView, whose title and agreement text depend on phoneType. Sending a
 * code checks the number and then opens CodeActivity for a result. When that returns RESULT_OK,
 * this screen returns RESULT_OK to its own caller and closes.
 */
package com.quaderix.zytC.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.hideSoftInput

class PhoneActivity : BaseActivity() {

    companion object {
        /** 绑定手机 */
        const val TYPE_BIND = 1
        /** 登录注册 */
        const val TYPE_LOGIN = 2
        /**
         * Request code used only for the CodeActivity launch, matched again in onActivityResult.
         */
        private const val REQUEST_CODE = 1
        private const val PHONE_TYPE = "phone_type"
        private const val WECHAT_LOGIN_TOKEN = "weChatLoginToken"

        /**
         * The token extra is only added when it is non-null and non-empty, so an empty token
         * reaches initData as null. The caller's requestCode is separate from REQUEST_CODE.
         */
        fun startForResult(activity: Activity, type: Int, token: String? = null, requestCode: Int) {
            val intent = Intent(activity, PhoneActivity::class.java)
            intent.putExtra(PHONE_TYPE, type)
            if (!TextUtils.isEmpty(token)) {
                intent.putExtra(WECHAT_LOGIN_TOKEN, token)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Starts as bind, which is also the value initData falls back to when the type extra is
     * missing.
     */
    private var phoneType = TYPE_BIND
    private var weChatLoginToken: String? = null

    override fun initData() {
        phoneType = intent.getIntExtra(PHONE_TYPE, TYPE_BIND)
        weChatLoginToken = intent.getStringExtra(WECHAT_LOGIN_TOKEN)
    }

    /**
     * The layout is fixed and the setter ignores any assignment.
     */
    override var layoutId: Int
        get() = R.layout.activity_phone
        set(value) {}

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        var ivBack = findViewById<ImageView>(R.id.ivBack)
        ivBack.setImageResource( if(isNightMode()) R.mipmap.ic_back_white else R.mipmap.ic_back_black)
        ivBack.setOnClickListener { onBackPressed() }
        findViewById<MyFontTextView>(R.id.btnSendCode).setOnClickListener {
            it.hideSoftInput()
            sendCode()
        }
        findViewById<MyFontTextView>(R.id.tvAgree).setOnClickListener {
            AgreementActivity.start(this, 5)
        }

        var tvTitle = findViewById<MyFontTextView>(R.id.tvTitle)
        tvTitle.text = getString(if (phoneType == TYPE_BIND) R.string.bind_phone else R.string.login)

        // 文字链
        val agreementStr = getString(if (phoneType == TYPE_BIND) R.string.bind_and_agree else R.string.login_and_agree)
        val useAgreement = getString(R.string.use_agreement)
        val agreementSpan = SpannableString(agreementStr + useAgreement)
        // Only the appended agreement text is colored, from agreementStr.length to the end. For
        // example, a prefix of 6 chars and a link of 4 chars colors indices 6 to 10.
        agreementSpan.setSpan(ForegroundColorSpan(Color.parseColor("#FF1010")), agreementStr.length, agreementSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<MyFontTextView>(R.id.tvAgree).text = agreementSpan
    }

    private fun sendCode() {
        // An empty field shows the input prompt and sends nothing.
        if (findViewById<EditText>(R.id.etPhone).text.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.input_phone_num))
            return
        }

        // Only the length is checked, so any 11 or more characters pass this step.
        if (findViewById<EditText>(R.id.etPhone).text.length < 11) {
            ToastUtils.show(getString(R.string.input_right_phone_num))
            return
        }

        // 登录时用类型 1，绑定时用类型 4
        CodeActivity.start(
            this,
            if ((phoneType == TYPE_LOGIN)) CodeActivity.TYPE_LOGIN_CODE else CodeActivity.TYPE_BIND_CODE,
            findViewById<EditText>(R.id.etPhone).text.toString(),
            weChatLoginToken,
            REQUEST_CODE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result, or any other request code, leaves this screen open.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            REQUEST_CODE -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> Unit
        }
    }
}
