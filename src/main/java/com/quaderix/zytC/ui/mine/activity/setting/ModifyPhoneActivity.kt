/*
 * Collects a new phone number and sends it, together with a modify token, to the verification-code
 * screen. start puts the token into the intent, and initData reads it back. The token is used only
 * when tvSend is tapped. The clear icon is shown only while the field holds text, and two checks
 * on the number run before CodeActivity is launched.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_modify_phone.*
import org.jetbrains.anko.backgroundColor

class ModifyPhoneActivity : BaseActivity() {

    /**
     * Set in initData and never null; it becomes an empty string when the extra is missing.
     */
    private lateinit var modifyToken: String

    override var layoutId: Int
        get() = R.layout.activity_modify_phone
        set(value) {}

    override fun initData() {
        modifyToken = intent.getStringExtra(MODIFY_TOKEN) ?: ""
    }

    override fun initView() {

        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(this, R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.modify_phone_num)
        tvDesc.text = getString(R.string.input_new_phone_num)

        // Hides itself first; clearing the text then fires afterTextChanged with empty text, which
        // keeps it hidden.
        ivClear.setOnClickListener {
            ivClear.visibility = View.GONE
            etPhone.text.clear()
        }

        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        tvSend.setOnClickListener {
            if (TextUtils.isEmpty(etPhone.text)) {
                ToastUtils.show(getString(R.string.input_new_phone_num))
                return@setOnClickListener
            }
            // Only a minimum length is checked: 10 characters are rejected and 11 pass. Longer
            // input and non-digit characters are not checked here.
            if (etPhone.text.length < 11) {
                ToastUtils.show(getString(R.string.input_right_phone_num))
                return@setOnClickListener
            }
            // Passes the trimmed-free raw text, the stored token and REQUEST_CODE to CodeActivity.
            CodeActivity.start(
                this@ModifyPhoneActivity,
                CodeActivity.TYPE_MODIFY_PHONE_CODE,
                etPhone.text.toString(),
                modifyToken,
                REQUEST_CODE
            )
        }
    }

    companion object {
        private const val MODIFY_TOKEN = "modify_token"
        const val REQUEST_CODE: Int = 0x001
        /**
         * Uses startActivity rather than starting for a result, so the caller gets no result back
         * from this screen.
         */
        fun start(activity: Activity, modifyToken: String) {
            activity.startActivity(
                Intent(
                    activity,
                    ModifyPhoneActivity::class.java
                ).putExtra(MODIFY_TOKEN, modifyToken)
            )
        }
    }

}
