/*
 * Settings screen that shows the cached user's phone and WeChat binding state and sends each tap
 * to profile editing, phone change, language, cache clearing, about, calling support, WeChat bind
 * or unbind, account cancellation or logout. initView reads the cached user, wires the listeners
 * and starts the support-phone request. observe subscribes to the view model's load-status
 * LiveData and to a WeChat event bus channel. Server results then drive progress and hint dialogs,
 * refresh the binding label and mark RESULT_OK for the caller. Logout and account cancellation
 * both clear the stored token and user, then return to login.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quaderix.zytC.Constant
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.custom.floatview.PlayingInfo
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.User
import com.quaderix.zytC.ui.dialog.CommitHintDialog
import com.quaderix.zytC.ui.dialog.CommitHintDismissListener
import com.quaderix.zytC.ui.dialog.ConfirmHintDialog
import com.quaderix.zytC.ui.dialog.OnConfirmHintListener
import com.quaderix.zytC.ui.dialog.SettingCallDialog
import com.quaderix.zytC.ui.login.code.CodeActivity
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.getSpValue
import com.quaderix.zytC.util.removeSpValue
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.backgroundColor

class SettingActivity : BaseVmActivity<SettingVM>() {
    /**
     * Tracks whether WeChat is bound and picks between the unbind dialog and starting
     * authorization. initData sets it from the launch extra and initView sets it from the cached
     * user, so whichever of the two runs later decides the starting value. The bind and unbind
     * success observers then flip it.
     */
    private var isBind: Boolean = false

    companion object {
        private const val WECHAT_BIND_STATUS = "wechat_bind_status"
        /**
         * Request code for EditInfoActivity, which onActivityResult matches to pass RESULT_OK on
         * to this screen's own caller.
         */
        private const val REQUEST_USER_INFO = 110

        /**
         * The caller gets RESULT_OK back under requestCode after a WeChat bind or unbind, a
         * successful account cancellation or a confirmed profile edit.
         */
        fun start(activity: Activity, isWeChatBind: Boolean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SettingActivity::class.java)
                .putExtra(WECHAT_BIND_STATUS, isWeChatBind), requestCode)
        }

        fun start(fragment: Fragment, isWeChatBind: Boolean, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.requireContext(),  SettingActivity::class.java)
                .putExtra(WECHAT_BIND_STATUS, isWeChatBind), requestCode)
        }
    }

    /**
     * The setter ignores assignments, so the layout is always activity_setting.
     */
    override var layoutId: Int
        get() = R.layout.activity_setting
        set(value) {}

    override fun viewModelClass(): Class<SettingVM> {
        return SettingVM::class.java
    }

    override fun initData() {
        isBind = intent.getBooleanExtra(WECHAT_BIND_STATUS, false)
    }

    override fun initView() {
        // 联系客服电话生成
        mViewModel.requestContactsPhone()
        // Paints the status bar white to match the title bar, which is also set to white below.
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        (ilTitle.findViewById<AppCompatImageView>(R.id.ivBack)).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.setting)

        // The cached user can be absent, so userInfo is nullable, and the safe calls leave the
        // phone text empty in that case.
        val userInfo = Gson().fromJson(getSpValue(key = "sp_key_user_info", default = ""), User::class.java)
        tvPhone.text = userInfo?.mobile
        // Only is_wechat equal to 1 counts as bound; any other value, or no cached user, shows the
        // not-bound label.
        isBind = userInfo != null && userInfo.is_wechat == 1
        tvWxStatus.text = getString(if (isBind) R.string.have_bind else R.string.not_bind)
        tvInfo.setOnClickListener {
            startActivityForResult(Intent(this, EditInfoActivity::class.java), REQUEST_USER_INFO)
        }

        cancellBtn.setOnClickListener {
            //从后台注销账号
            mViewModel.requestunbundAcount()
        }

        // Passes every scroll change on unchanged to onShowFloatChange.
        nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })

        // If bound, the tap asks for confirmation before unbinding. If not bound, it opens WeChat
        // authorization, whose result comes back through the event_wechat_login channel handled in
        // observe.
        llBindWx.setOnClickListener {
            if (isBind) {
                showUnbindDialog()
            } else {
                sendMsgToWeChat();
            }
        }

        llBindPhone.setOnClickListener {
            // Reads the cached user again at tap time instead of reusing the one parsed in
            // initView, so the current stored mobile is passed as the old number.
            val userInfo = Gson().fromJson(getSpValue(key = "sp_key_user_info", default = ""), User::class.java)
            CodeActivity.start(this, CodeActivity.TYPE_OLD_PHONE_CODE, userInfo?.mobile, requestCode = CodeActivity.REQUEST_MODIFY_PHONE)
        }
        // 切换语言
        llLanguage.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SelectLanguageActivity::class.java))
        }
        // 清除缓存
        llCache.setOnClickListener {
            mViewModel.requestClearCache()
        }

        llAbout.setOnClickListener { AgreementActivity.start(this, 4) }

        llContactUs.setOnClickListener {
            // The dialer dialog opens only once CALL_PHONE is granted. The denied and show-reason
            // callbacks are empty, so a refusal just leaves the tap with no visible effect.
            checkPermissions(arrayOf(Manifest.permission.CALL_PHONE), arrayOf(getString(R.string.call_permission)),
                arrayOf(getString(R.string.contacts_us_need_call_permission)), object : Listeners.PermissionListener {
                    override fun onGranted() {
                        callPhone()
                    }

                    override fun onDenied(permissions: List<String>) {
                    }

                    override fun onShowReason() {
                    }
                })
        }

        btnExit.setOnClickListener {
            // Logout stops the playing flag, removes the token and the cached user, and then goes
            // to login. Account cancellation repeats these same steps.
            PlayingInfo.getInstance().isPlaying.postValue(false)
            removeSpValue(key = "sp_key_token")
            removeSpValue(key = "sp_key_user_info")
            goLogin()
        }
    }

    private fun showUnbindDialog() {
        // Only the right-hand unbind button sends a request; cancel and dismiss do nothing, and
        // isBind stays unchanged until unbindLoadStatus reports success.
        val confirmHintDialog = ConfirmHintDialog.newInstance(getString(R.string.unbind_wechat_hint_desc),
            getString(R.string.cancel), getString(R.string.unbind), object : OnConfirmHintListener {
                override fun onLeftClick() {
                }

                override fun onRightClick() {
                    mViewModel.requestUnbindWeChat()
                }

                override fun dismiss() {
                }
            })
        confirmHintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        confirmHintDialog.show(supportFragmentManager, this.javaClass.simpleName)
    }

    //调用微信登陆的方法
    private fun sendMsgToWeChat() {
        // 通过WXAPIFactory工厂获取IWXApI的示例
        val wxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
        //将应用的APPID注册到微信
        wxApi.registerApp(Constant.WX_APP_ID)
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks WeChat to authorize access to the user's profile, which
        // is needed for the binding request.
        req.scope = "snsapi_userinfo"
        req.state = "com.quaderix.zytC" //自定义
        //调用微信api
        wxApi.sendReq(req)
    }

    override fun observe() {
        super.observe()
        // The string posted on this channel goes unchanged to requestBindWeChat, which closes the
        // flow started in sendMsgToWeChat.
        LiveEventBus.get("event_wechat_login", String::class.java).observe(this, Observer {
            mViewModel.requestBindWeChat(it)
        })
        // Only SUCCESS shows a hint. Every other non-loading status only hides the progress
        // dialog, with no error message.
        mViewModel.cacheLoadStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    showHint(getString(R.string.have_clear_cache), object : CommitHintDismissListener {
                        override fun dismiss() {
                        }
                    })
                }
                else -> {
                    hideProgressDialog()
                }
            }
        })
        mViewModel.bindLoadStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    // Marks the result so the launching screen knows the binding changed, even if
                    // the user then leaves with back.
                    setResult(Activity.RESULT_OK)
                    isBind = true
                    // Uses the same label expression as initView, so the text always follows
                    // isBind.
                    tvWxStatus.text = getString(if (isBind) R.string.have_bind else R.string.not_bind)
                    showHint(getString(R.string.bind_success), object : CommitHintDismissListener {
                        override fun dismiss() {
                        }
                    })
                }
                else -> {
                    hideProgressDialog()
                }
            }
        })
        // Mirrors the bind observer, except that success sets isBind to false, so the next tap on
        // llBindWx starts authorization again.
        mViewModel.unbindLoadStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    setResult(Activity.RESULT_OK)
                    isBind = false
                    tvWxStatus.text = getString(if (isBind) R.string.have_bind else R.string.not_bind)
                    showHint(getString(R.string.unbind_success), object : CommitHintDismissListener {
                        override fun dismiss() {
                        }
                    })
                }
                else -> {
                    hideProgressDialog()
                }
            }
        })
        // Both success and failure end the session once the hint is dismissed; only the hint text
        // differs. So a failed cancellation still logs the user out.
        mViewModel.unbindAcountStatus.observe(this, Observer {
            when (it) {
                LoadStatus.LOADING -> {
                    showProgressDialog()
                }
                LoadStatus.SUCCESS -> {
                    hideProgressDialog()
                    setResult(Activity.RESULT_OK)
                    showHint(getString(R.string.unbundTrue), object : CommitHintDismissListener {

                        override fun dismiss() {
                            PlayingInfo.getInstance().isPlaying.postValue(false)
                            removeSpValue(key = "sp_key_token")
                            removeSpValue(key = "sp_key_user_info")
                            goLogin()
                        }
                    })
                }
                else -> {
                    hideProgressDialog()
                    showHint(getString(R.string.unbundFalse), object : CommitHintDismissListener {

                        override fun dismiss() {
                            PlayingInfo.getInstance().isPlaying.postValue(false)
                            removeSpValue(key = "sp_key_token")
                            removeSpValue(key = "sp_key_user_info")
                            goLogin()
                        }
                    })
                }
            }
        })
    }

    /**
     * Every hint uses the same success icon whatever the message. setFinishOnTouchOutside(false)
     * is called on the activity itself each time a hint is shown.
     */
    fun showHint(message: String, commitHintDismissListener: CommitHintDismissListener) {
        val commitHintDialog = CommitHintDialog.newInstance(message, R.mipmap.ic_code_success_red,
            listener = commitHintDismissListener)
        commitHintDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        setFinishOnTouchOutside(false)
        commitHintDialog.show(supportFragmentManager, SettingActivity::class.java.simpleName)
    }

    fun callPhone() {
        // Does nothing if the support phone from requestContactsPhone has not arrived yet, so an
        // early tap after granting permission shows no dialog.
        mViewModel.contactsPhoneData.value?.let {
            val settingCallDialog = SettingCallDialog.newInstance(it.__APPMOBILE__)
            settingCallDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
            settingCallDialog.show(supportFragmentManager, SettingActivity::class.java.simpleName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is dropped after the first super call. Among OK results,
        // only the profile-edit code is forwarded as this screen's own RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_USER_INFO -> {
                    setResult(Activity.RESULT_OK)
                }
                else -> {
                    // Other OK request codes, such as the phone-change code used by llBindPhone,
                    // go on to super.onActivityResult.
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
}
