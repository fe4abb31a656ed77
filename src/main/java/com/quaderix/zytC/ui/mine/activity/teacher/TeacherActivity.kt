/*
 * Shows a teacher's income summary and links to income records, fans, VIP members and the
 * teacher's own course page. initView wires the click and scroll listeners and then asks TeacherVM
 * for income. observe feeds the income LiveData into setViewData and uses the view model's
 * loadStatus to show or hide a progress dialog.
 */
package com.quaderix.zytC.ui.mine.activity.teacher

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.gson.Gson
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.TeacherIncome
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.getSpValue

/**
 * 教师后台界面
 */
class TeacherActivity : BaseVmActivity<TeacherVM>() {
    override var layoutId: Int
        get() = R.layout.activity_teacher
        set(value) {}

    override fun viewModelClass(): Class<TeacherVM> {
        return TeacherVM::class.java
    }

    override fun initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById<ImageView>(R.id.ivStatus))

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        // Every scroll change is passed unchanged to onShowFloatChange.
        findViewById<NestedScrollView>(R.id.nsv).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onShowFloatChange(v,scrollX, scrollY, oldScrollX, oldScrollY)
        }

        findViewById<ConstraintLayout>(R.id.clIncomeRecord).setOnClickListener {
            startActivity(Intent(this, TeacherIncomeRecordActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.clFans).setOnClickListener {
            startActivity(Intent(this, MyFansActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.clVip).setOnClickListener {
            startActivity(Intent(this, MyVipActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.clCourse).setOnClickListener {
            // The user record is read as JSON from preferences; if parsing yields null, the tap
            // does nothing.
            val json = getSpValue(key = "sp_key_user_info", default = "")
            val user = Gson().fromJson(json, User::class.java)
            user?.run {
                // Inside run, this refers to the User and id is the user's id, so the activity
                // must be named explicitly as the Context.
                TeacherDetailActivity.start(this@TeacherActivity, id)
            }
        }

        // The request is made once per initView call; results arrive through the income and
        // loadStatus observers rather than as a return value.
        mViewModel.requestIncome()
    }

    override fun initData() {

    }

    /**
     * The three income figures are always shown as text, while the fans and VIP counts are
     * optional badges.
     */
    private fun setViewData(income: TeacherIncome) {
        findViewById<MyFontTextView>(R.id.tvIncome).apply {
            text = income.earnings.toString()
        }
        findViewById<MyFontTextView>(R.id.tvYesterdayIncome).apply {
            text = income.last_day.toString()
        }
        findViewById<MyFontTextView>(R.id.tvTodayIncome).apply {
            text = income.day.toString()
        }

        // A null fans value becomes an empty string, which hides the badge instead of showing
        // "null"; for example, fans = 12 shows "12" and fans = null hides the badge.
        val fansCount: String = income.fans?.toString() ?: ""
        findViewById<MyFontTextView>(R.id.tvFansCount).apply {
            text = fansCount
            visibility = if(fansCount.isEmpty()){
               View.GONE
            }else{
               View.VISIBLE
            }
        }

        val vipCount: String = income.vip?.toString()?: ""
        findViewById<MyFontTextView>(R.id.tvVipCount).apply {
            text = vipCount
            visibility = if(vipCount.isEmpty()){
                View.GONE
            }else{
                View.VISIBLE
            }
        }
    }

    override fun observe() {
        super.observe()
        mViewModel.income.observe(this) {
            setViewData(it)
        }

        mViewModel.loadStatus.observe(this) {
            // Any status other than LOADING dismisses the dialog.
            if (it == LoadStatus.LOADING) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        }
    }
}
