/*
 * Shows the user's profile tab: avatar, name, score, teacher status, an unread-message bubble, a
 * day/night switch and entry points to the account screens. initView sets the static icons and
 * click listeners. observe subscribes to this fragment's MineVM for sign-in results and to the
 * activity-scoped MainVM for user data, message counts and QR login status. Screens started for a
 * result (profile edit, settings, QR scanner) return through onActivityResult, which refreshes
 * MainVM's user data or routes scanned text to a QR login or a course page. Some clicks read
 * MainVM's current values directly and do nothing until those values have arrived.
 */
package com.quaderix.zytC.ui.mine.fragment.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmFragment
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.ui.SplashActivity
import com.quaderix.zytC.ui.dialog.OnSignListener
import com.quaderix.zytC.ui.dialog.SignDialog
import com.quaderix.zytC.ui.main.MainVM
import com.quaderix.zytC.ui.mine.activity.attention.AttentionActivity
import com.quaderix.zytC.ui.mine.activity.collection.CollectionActivity
import com.quaderix.zytC.ui.mine.activity.coupon.CouponActivity
import com.quaderix.zytC.ui.mine.activity.download.DownloadActivity
import com.quaderix.zytC.ui.mine.activity.help.CommonProblemActivity
import com.quaderix.zytC.ui.mine.activity.message.MyMessageActivity
import com.quaderix.zytC.ui.mine.activity.order.OrderActivity
import com.quaderix.zytC.ui.mine.activity.saleIncome.SaleIncomeActivity
import com.quaderix.zytC.ui.mine.activity.score.ScoreActivity
import com.quaderix.zytC.ui.mine.activity.setting.EditInfoActivity
import com.quaderix.zytC.ui.mine.activity.setting.SettingActivity
import com.quaderix.zytC.ui.mine.activity.teacher.TeacherActivity
import com.quaderix.zytC.ui.mine.activity.toBeTeacher.TeacherAgreementActivity
import com.quaderix.zytC.ui.recommend.activity.QrCodeScannerActivity
import com.quaderix.zytC.ui.recommend.activity.coursedetail.CourseDetailActivity
import com.quaderix.zytC.util.BigDecimalUtils
import com.quaderix.zytC.util.Listeners
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.loadImage
import com.quaderix.zytC.util.putSpValue
import kotlinx.android.synthetic.main.fragment_main_mine.*

class MineFragment : BaseVmFragment<MineVM>() {
    // Scoped to the host activity, so this is the same MainVM that any other fragment of that
    // activity gets through activityViewModels.
    private val mainVM: MainVM by activityViewModels()
    override var layoutId: Int = R.layout.fragment_main_mine


    // Mirrors user.auth == 1 from the latest user data and is false until the first user update
    // arrives.
    var isTeacher = false

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun initView() {
        // Stays hidden until the msgCountData observer sees a positive count.
        tvMessageBubble.visibility = View.GONE
        //默认隐藏缓存文件数量
        tvDownloadCount.visibility = View.GONE


        sv.setOnScrollChangeListener { v: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        // Checked means day mode: the switch is on whenever the default night mode is anything
        // other than MODE_NIGHT_YES, including follow-system or unspecified.
        sc.isChecked = AppCompatDelegate.MODE_NIGHT_YES != AppCompatDelegate.getDefaultNightMode()
        ivAvatar.setOnClickListener{
            startActivityForResult(Intent(requireContext(), EditInfoActivity::class.java), REQUEST_USER_INFO)
        }
        // In night mode each row gets the white variant of its start icon. The end slot holds the
        // arrow, which the download row below does not get.
        tvIncome.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()) R.mipmap.ic_mine_income_white else R.mipmap.ic_mine_income,
                0,R.mipmap.ic_mine_arrow_right,0
        )
        tvDownload.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()) R.mipmap.ic_mine_download_white else R.mipmap.ic_mine_download,
                0,0,0
        )
        tvHelp.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()) R.mipmap.ic_mine_help_white else R.mipmap.ic_mine_help,
                0,R.mipmap.ic_mine_arrow_right,0
        )
        tvSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()) R.mipmap.ic_mine_setting_white else R.mipmap.ic_mine_setting,
                0,R.mipmap.ic_mine_arrow_right,0
        )
        // Camera permission is requested first, and only onGranted starts the scanner. Its result
        // comes back to onActivityResult under REQUEST_CODE_QR.
        ivQr.setOnClickListener{
            checkPermissions(arrayOf(Manifest.permission.CAMERA),
                    arrayOf(getString(R.string.camera_permission)),
                    arrayOf(getString(R.string.qr_need_camera_permission)), object :
                    Listeners.PermissionListener{
                override fun onGranted() {
                    startActivityForResult(Intent(requireContext(), QrCodeScannerActivity::class.java), REQUEST_CODE_QR)
                }

                override fun onDenied(permissions: List<String>) {
                }

                override fun onShowReason() {
                }

            })

        }
        // The saved preference is the inverse of the switch: checked (day) saves false and
        // unchecked saves true. After the mode is applied, SplashActivity starts with NEW_TASK and
        // CLEAR_TASK, which clears the current task so the app restarts from the splash screen.
        sc.setOnCheckedChangeListener { buttonView, isChecked ->
            putSpValue(key = "sp_key_night_mode", value = !isChecked)
            AppCompatDelegate.setDefaultNightMode(if (isChecked) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES)
            startActivity(Intent(requireContext(), SplashActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
        }
        clMsg.setOnClickListener {
            // Does nothing until msgCountData holds a value, then passes that value's list to the
            // message screen.
            mainVM.msgCountData.value?.let { it -> MyMessageActivity.start(requireContext(),it.list) }
        }
        tvSign.setOnClickListener {
            // The result does not come back here but arrives later through signData in observe.
            mViewModel.requestSign()
        }
        tvScore.setOnClickListener {
            mainVM.userData.value?.let {
                ScoreActivity.start(requireContext(),it.integral)
            }
        }
        tvAttention.setOnClickListener {
            startActivity(Intent(requireContext(), AttentionActivity::class.java))
        }
        tvCollection.setOnClickListener {
            startActivity(Intent(requireContext(), CollectionActivity::class.java))
        }
        tvCoupon.setOnClickListener {
            startActivity(Intent(requireContext(), CouponActivity::class.java))
        }
        tvOrder.setOnClickListener {
            startActivity(Intent(requireContext(), OrderActivity::class.java))
        }
        tvIncome.setOnClickListener {
            startActivity(Intent(requireContext(), SaleIncomeActivity::class.java))
        }
        llDownload.setOnClickListener {
            DownloadActivity.start(requireContext(), null, "")
        }
        tvHelp.setOnClickListener {
            startActivity(Intent(requireContext(), CommonProblemActivity::class.java))
        }



        tvSetting.setOnClickListener {
            // Missing user data counts as not enabled, because null == 1 is false. Settings
            // reports back under REQUEST_MODIFY_INFO, which triggers a user-data refresh.
            val isOpenWeChat = mainVM.userData.value?.is_wechat == 1
            SettingActivity.start(this,isOpenWeChat,REQUEST_MODIFY_INFO)
        }
    }

    // Passes day and score to SignDialog as they are, nulls included. The dialog's view-score
    // action opens ScoreActivity with the current integral, or does nothing if user data is
    // missing.
    private fun showSignSuccessDialog(day: Int?, score: Double?) {
        val singDialog = SignDialog.newInstance(day,score,object : OnSignListener {
            override fun onViewScore() {
                mainVM.userData.value?.also {
                    ScoreActivity.start(requireContext(),it.integral)
                }
            }

        })
        singDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.MyCustomDialogStyle)
        // Uses childFragmentManager so the dialog belongs to this fragment, tagged with the
        // class's simple name.
        singDialog.show(childFragmentManager, MineFragment::class.java.simpleName)
    }

    override fun initData() {

    }

    override fun lazyLoadData() {
        super.lazyLoadData()

    }

    override fun observe() {
        super.observe()
        // Type 1 requests fresh user data and shows the success dialog, type 0 opens the score
        // screen instead, and any other type is ignored.
        mViewModel.signData.observe(this, Observer{sign->
            when(sign.type){
                1->{
                    mainVM.requestUserData()
                    showSignSuccessDialog(sign.continue_sign_month,sign.integral)
                }
                0->mainVM.userData.value?.also {
                    ScoreActivity.start(requireContext(),it.integral)
                }
            }
        })
        mainVM.also {vm->
            vm.userData.observe(this, Observer { user->
                ivAvatar.loadImage(user.url)
                tvName.text = user.nickname
                // The title resource is concatenated with "%s" before formatting, so the
                // decimalFormatMoney output fills that slot. Any format specifier inside the
                // resource text would also be consumed by String.format.
                tvScore.text = String.format(getString(R.string.my_score_)+"%s",BigDecimalUtils.decimalFormatMoney(user.integral.toString(),"0"))
                isTeacher = user.auth==1
                // Nested choice: night mode selects the white set, then isTeacher selects the
                // teacher or to-be-teacher icon, giving four possible start drawables.
                tvTeacher.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode())
                            if (isTeacher) R.mipmap.ic_mine_teacher_white else R.mipmap.ic_mine_to_be_teacher_white else if (isTeacher) R.mipmap.ic_mine_teacher else R.mipmap.ic_mine_to_be_teacher,
                        0,R.mipmap.ic_mine_arrow_right,0
                )
                tvTeacher.text =  if (isTeacher) getString(R.string.i_am_a_teacher) else getString(R.string.to_be_teacher)
                // The listener is replaced on every user update but reads isTeacher when clicked.
                // It opens the teacher screen when auth was 1 and the agreement screen otherwise.
                tvTeacher.setOnClickListener {
                    if (isTeacher) startActivity(Intent(requireContext(), TeacherActivity::class.java)) else
                        startActivity(Intent(requireContext(), TeacherAgreementActivity::class.java))

                }
            })
            vm.msgCountData.observe(this, Observer { msgCount->
                if (msgCount.count>0) {
                    tvMessageBubble.visibility =View.VISIBLE
                    // Counts above 99 collapse to "99+": 150 shows "99+" and 99 shows "99". A
                    // count of 0 or less hides the bubble.
                    tvMessageBubble.text = if (msgCount.count>99) "99+" else "${msgCount.count}"
                } else tvMessageBubble.visibility = View.GONE
            })
            // Only SUCCESS shows a toast, and every other status is silent here.
            vm.qrLoginStatus.observe(this, Observer { status ->
                if (status== LoadStatus.SUCCESS){
                    ToastUtils.show(getString(R.string.qr_login_success))
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is dropped for every request code, including
        // the super call in the else branch.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode ){
                // Both the profile editor and settings lead to a fresh user-data request, which
                // refills the header through the userData observer.
                REQUEST_MODIFY_INFO,REQUEST_USER_INFO->{
                    mainVM.requestUserData()
                }
                REQUEST_CODE_QR->{
                    // A null intent or a missing extra gives null, which matches none of the
                    // branches below.
                    val scanResult = data?.getStringExtra("SCAN_RESULT")
                    println("#######二维码解析结果###########:$scanResult")
                    // The checks run in order: a login marker wins over preview, and preview wins
                    // over share, even when the text holds several markers.
                    if (scanResult?.contains("key=login")==true) {
                        mainVM.requestQrLogin(scanResult)
                    }
                    else if (scanResult?.contains("key=preview")==true) {
                        // The whole scanned text is passed on as the course URL.
                        CourseDetailActivity.start(requireContext(), url = scanResult)
                    }
                    else if (scanResult?.contains("share=")==true) {
                        // For "x?share=1&course=42", splitting on & gives ["x?share=1",
                        // "course=42"], and the first piece containing "course=" becomes 42. If no
                        // piece matches, or the remainder is not numeric, the course id is 0.
                        val courseStr = scanResult.split("&").find { it.contains("course=") }
                        val courseId = courseStr?.replace("course=", "")?.toIntOrNull() ?: 0
                        println("#####课程id#######$courseId")
                        CourseDetailActivity.start(requireContext(),courseId)
                    }
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    // The three request codes must stay distinct so onActivityResult can tell the profile editor,
    // settings and scanner results apart.
    companion object {
        private const val REQUEST_USER_INFO = 102
        private const val REQUEST_MODIFY_INFO = 100
        private const val REQUEST_CODE_QR = 101
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment MineFragment.
         */
        @JvmStatic
        fun newInstance() =
            MineFragment().apply {
                // The bundle is left empty, so onCreate finds no ARG_PARAM1 or ARG_PARAM2 and both
                // fields stay null.
                arguments = Bundle().apply {

                }
            }
    }

    // Supplies MineVM as the view model class for this fragment, which is the type behind the
    // mViewModel calls above.
    override fun viewModelClass(): Class<MineVM> {
        return MineVM::class.java
    }
}
