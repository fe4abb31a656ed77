/*
 * Runs the login entry screen, which offers three ways to sign in: a carrier one-key login through
 * the phone-number auth SDK, a code login through PhoneActivity, and WeChat authorization. Each
 * path ends in goMain. The one-key token comes back through resultListener and goes to EnterVM.
 * WeChat and bind results arrive through LiveData observers, and the other screens report back
 * through onActivityResult. initOneKeyLogin has to run before anything that reads authHelper, and
 * goOneKeyLogin has to set the SDK page's look before getLoginToken is called.
 */
package com.quaderix.zytC.ui.login.enter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.quaderix.zytC.ui.main.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.NoBottomLineClickableSpan
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.room.AppDatabase
import com.quaderix.zytC.ui.login.PhoneActivity
import com.quaderix.zytC.ui.mine.activity.setting.AgreementActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import kotlinx.android.synthetic.main.activity_enter.*

class EnterActivity : BaseVmActivity<EnterVM>() {

    companion object {
        /**
         * Sets NEED_RESULT to true, so that goMain returns RESULT_OK to the caller's requestCode
         * instead of opening MainActivity.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, EnterActivity::class.java)
                    .putExtra(EnterActivity.NEED_RESULT, true), requestCode
            )
        }

        private const val NEED_RESULT = "need_result"
        /**
         * Both request codes lead to goMain in onActivityResult, but only when the result is
         * RESULT_OK.
         */
        private const val REQUEST_BIND = 1
        private const val REQUEST_LOGIN = 2
    }

    private lateinit var authHelper: PhoneNumberAuthHelper
    // Stays false when the screen is opened without start(); goMain then launches MainActivity
    // itself.
    private var needResult = false
    private lateinit var resultListener: TokenResultListener

    // The setter ignores any assigned value, so the layout is always activity_enter.
    override var layoutId: Int
        get() = R.layout.activity_enter
        set(value) {}

    override fun viewModelClass() = EnterVM::class.java

    override fun initData() {
        needResult = intent.getBooleanExtra(NEED_RESULT, false)
    }

    override fun initView() {
        // Must come first, because authHelper is lateinit and currentCarrierName is read further
        // down this method.
        initOneKeyLogin()

        //close
        ivClose.setImageResource(if (isNightMode()) R.mipmap.ic_close_gray else R.mipmap.ic_enter_close_black)
        StatusBarUtil.setColorNoTranslucent(this, color(this, R.color.colorWhite))
        ivClose.setOnClickListener {
            onBackPressed()
        }

        btnCodeLogin.setTextColor(color(this, if (isNightMode()) R.color.textColorRedLight else R.color.textColorBlackDark))
        btnCodeLogin.setOnClickListener {
            PhoneActivity.startForResult(this, PhoneActivity.TYPE_LOGIN, requestCode = REQUEST_LOGIN)
        }

        btnOneKeyLogin.setOnClickListener {
            // The SDK page's look is rebuilt before each token request. The outcome arrives
            // asynchronously in resultListener, which hides the progress dialog shown here.
            goOneKeyLogin()
            showProgressDialog()
            authHelper.getLoginToken(this, 5000)
        }

        //微信登录
        ivWxLogin.setOnClickListener {
            weChatLogin()
        }

        /**
         * 中国移动：CMCC
         * 中国联通：CUCC
         * 中国电信：CTCC
         */
        var desc = when (authHelper.currentCarrierName) {
            "CMCC" -> getString(R.string.china_mobile_service)
            "CUCC" -> getString(R.string.china_unicom_service)
            "CTCC" -> getString(R.string.china_telecom_service)
            else -> ""
        }

        // Left empty when the carrier name matches none of the three codes.
        tvNetDesc.text = desc

        val textLogin = getString(R.string.login_and_agree)
        val textServer = getString(R.string.service_terms)
        val textPrivacy = getString(R.string.privacy_policy)
        val authGetPhoneNum = getString(R.string.auth_get_phone_num)
        // Span offsets are counted from the pieces of this string. With a 5-char textLogin and a
        // 4-char textServer, the text reads L×5, 《, S×4, 》, space, 《, P…》: red runs from 5 to the
        // end, terms covers 5..11, and privacy starts at 12, past the space.
        val spannableString = SpannableString("$textLogin《$textServer》 《$textPrivacy》")
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF1010")),
            textLogin.length, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Covers textLogin's end up to and including the closing 》 of the terms title.
        spannableString.setSpan(
            object : NoBottomLineClickableSpan() {
                override fun onClick(widget: View) {
                    println("点击服务条款")
                    AgreementActivity.start(this@EnterActivity, 5)
                }
            },
            textLogin.length, (textLogin + "《" + textServer + "》").length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Starts one character after the terms span to skip the separating space, and runs to the
        // end.
        spannableString.setSpan(
            object : NoBottomLineClickableSpan() {
                override fun onClick(widget: View) {
                    println("点击隐私政策")
                    AgreementActivity.start(this@EnterActivity, 6)
                }
            },
            (textLogin + "《" + textServer + "》 ").length,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvAgree.text = spannableString
        tvAgree.highlightColor = Color.TRANSPARENT //设置按下后的背景色为透明色，否则按下后会出现背景块
        //setMovementMethod
        tvAgree.movementMethod = LinkMovementMethod.getInstance()

    }


    private fun initOneKeyLogin() {
        resultListener = object : TokenResultListener {
            // Work is posted through runOnUiThread, so the dialog and view-model calls run on the
            // main thread whatever thread the SDK calls back on.
            override fun onTokenSuccess(token: String?) {
                runOnUiThread {
                    hideProgressDialog()
                    try {
                        // Only code "600000" hands the token to the view model. Every other code,
                        // and a null parse, does nothing beyond hiding the dialog. Parse
                        // exceptions are caught and printed.
                        val tokenRet = JSON.parseObject(token, TokenRet::class.java)
                        if (tokenRet != null) {
                            when (tokenRet.code) {
                                "600000" -> {
                                    val token = tokenRet.token
                                    println("########111####")
                                    mViewModel.requestOneKeyLogin(token)
                                }

                                "600001" -> {
                                    // no action
                                }

                                "600024" -> {
                                    // no action
                                }
                                else -> {
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onTokenFailed(token: String?) {
                runOnUiThread {
                    // A null tokenRet gives a null code, so no toast is shown, but both loading
                    // indicators below are still cleared.
                    val tokenRet = JSONObject.parseObject(token, TokenRet::class.java)
                    val code = tokenRet?.code
                    code?.let {
                        when (it) {
                            "600004" -> {
                                val getPhoneInfoFailed = getString(R.string.get_phone_info_failed)
                               ToastUtils.show(getPhoneInfoFailed)
                            }
                            "600007" -> {
                                val notSimCard = getString(R.string.not_sim_card)
                                ToastUtils.show(notSimCard)
                            }
                            "600008" -> {
                                val networkNotOn = getString(R.string.network_not_on)
                                ToastUtils.show(networkNotOn)
                            }
                            "700001" -> {
                                // On this code the SDK page is closed and the code-login screen
                                // opens under REQUEST_LOGIN, so a successful result there still
                                // reaches goMain.
                                authHelper.quitLoginPage()
                                PhoneActivity.startForResult(this@EnterActivity, PhoneActivity.TYPE_LOGIN, requestCode = REQUEST_LOGIN)
                            }
                        }
                    }
                    hideProgressDialog()
                    authHelper.hideLoginLoading()
                }
            }
        }

        // The listener is passed both to getInstance and to setAuthListener. It must be assigned
        // before this line, because it is lateinit.
        authHelper = PhoneNumberAuthHelper.getInstance(this, resultListener)
        authHelper.setAuthListener(resultListener)
        authHelper.reporter.setLoggerEnable(true)
        authHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        authHelper.checkEnvAvailable(2)
    }

    private fun weChatLogin() {
        // Registers the app ID, then sends an authorization request with the snsapi_userinfo
        // scope. The login continues only when a String is posted on "event_wechat_login", which
        // observe forwards to requestWeChatLogin.
        val iwxapi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
        iwxapi.registerApp(Constant.WX_APP_ID)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "com.quaderix.zytC"
        iwxapi.sendReq(req)
    }

    private fun goOneKeyLogin() {
        /**
         * 中国移动：CMCC
         * 中国联通：CUCC
         * 中国电信：CTCC
         */
        val operator = authHelper.currentCarrierName
        // Clears any custom views or XML registered earlier before the new config is applied,
        // because this runs again on every one-key click.
        authHelper.removeAuthRegisterViewConfig()
        authHelper.removeAuthRegisterXmlConfig()

        // Vertical offsets grow down the page: logo 120, number 275, slogan 315, button 350,
        // switch-account 410, privacy 470. The checkbox is hidden and the privacy state is preset
        // to true, so the agreement counts as accepted without a tap.
        val authUIConfig = AuthUIConfig.Builder()
            .setStatusBarColor(color(this, R.color.colorWhite))
            .setLightColor(getSpValue(key = "sp_key_night_mode", default = false) as Boolean)
            .setNavText("")
            .setNavColor(color(this, R.color.colorWhite))
            .setNavReturnImgPath(if (isNightMode()) "ic_close_gray" else "ic_enter_close_black")
            .setNavReturnImgWidth(14)
            .setNavReturnImgHeight(14)
            .setStatusBarHidden(false)
            .setLogoImgPath("ic_logo_round")
            .setLogoHeight(78)
            .setLogoWidth(78)
            .setLogoOffsetY(120)
            .setNumberColor(color(this, R.color.textColorBlackDark))
            .setNumberSize(24)
            .setNumFieldOffsetY(275)
            .setSloganText(
                when (operator) {
                    "CMCC" -> "中国移动提供认证服务"
                    "CUCC" -> "中国联通提供认证服务"
                    "CTCC" -> "中国电信提供认证服务"
                    else -> ""
                }
            )
            .setSloganTextSize(10)
            .setSloganTextColor(color(this, R.color.textColorGray))
            .setSloganOffsetY(315)
            .setLogBtnHeight(40)
            .setLogBtnText(getString(R.string.one_key_login))
            .setLogBtnTextSize(14)
            .setLogBtnTextColor(color(this, R.color.colorWhiteAll))
            .setLogBtnOffsetY(350)
            .setLogBtnMarginLeftAndRight(24)
            .setLogBtnBackgroundPath("select_one_key_login_btn_bg")
            .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setSwitchAccText(getString(R.string.other_phone_login))
            .setSwitchAccTextSize(14)
            .setSwitchAccTextColor(color(this, R.color.textColorBlackDark))
            .setSwitchOffsetY(410)
            .setPageBackgroundPath(if (isNightMode()) "shape_one_key_login_bg_night" else "shape_one_key_login_bg_day")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setCheckboxHidden(true)
            .setPrivacyState(true)
            .setAppPrivacyOne("服务条款", "www.baidu.com")
            .setAppPrivacyColor(
                color(this, R.color.textColorGray),
                color(this, R.color.textColorRed)
            )
            .setPrivacyOffsetY(470)
            .create()

        authHelper.setAuthUIConfig(authUIConfig)
    }

    override fun observe() {
        super.observe()

        // The posted String is passed unchanged to the view model. Its result comes back in
        // weChatLoginData and weChatLoginStatus.
        LiveEventBus.get("event_wechat_login", String::class.java).observe(this) {
            mViewModel.requestWeChatLogin(it)
        }

        mViewModel.oneKeyLoginTokenData.observe(this) {
            // The SDK login page is closed before navigating, so it does not remain on screen over
            // MainActivity.
            authHelper.quitLoginPage()
            goMain()
        }
        mViewModel.oneKeyLoginStatus.observe(this){
            when(it){
                LoadStatus.LOADING -> showProgressDialog()
                else -> {
                    hideProgressDialog()
                    // The SDK page stops loading once the request ends, so after a failure it is
                    // open for another try.
                    authHelper.hideLoginLoading()
                }
            }
        }

        mViewModel.weChatLoginData.observe(this) {
            // Only is_wechat == 1 goes straight to goMain. Any other value opens the bind flow
            // with the returned token, and RESULT_OK from that flow reaches goMain through
            // onActivityResult.
            if (it.is_wechat == 1) {
                goMain()
            } else {
                PhoneActivity.startForResult(this, PhoneActivity.TYPE_BIND, it.token, REQUEST_BIND)
            }
        }

        mViewModel.weChatLoginStatus.observe(this) {
            when(it){
                LoadStatus.LOADING -> showProgressDialog()
                else -> hideProgressDialog()
            }
        }
    }

    private fun goMain() {
        println("#######################:进入")
        // The shared database instance is closed if it is open, before leaving the login flow by
        // either branch.
        if (AppDatabase.getInstance().isOpen) {
            AppDatabase.closeDatabase()
        }
        if (needResult) {
            setResult(Activity.RESULT_OK)
        } else {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the back stack and
            // drops the activities above it, instead of stacking a new copy.
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        // Runs on both branches, so the caller receives RESULT_OK only after this screen finishes.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results, and any other request codes, leave this screen open so
        // another login method can be tried.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_BIND || requestCode == REQUEST_LOGIN)) {
            goMain()
        }
    }

}
