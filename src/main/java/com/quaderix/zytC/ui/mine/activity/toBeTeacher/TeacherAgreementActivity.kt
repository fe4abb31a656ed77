/*
 * Shows the teacher agreement and lets the user continue to ToBeTeacherActivity only after ticking
 * the agreement box. initView sets up the title bar, checkbox, scroll listener and next button,
 * then asks AgreementVM for the data. observe ties the view model's loadStatus to the progress
 * dialog, and renders the agreement's HTML content into tvContent whenever it arrives. onDestroy
 * clears RichText so rendering state does not outlive the activity.
 */
package com.quaderix.zytC.ui.mine.activity.toBeTeacher

import android.content.Intent
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.ui.mine.activity.setting.AgreementVM
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.ToastUtils
import com.quaderix.zytC.util.color
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_teacher_agreement.*
import org.jetbrains.anko.backgroundColor

class TeacherAgreementActivity : BaseVmActivity<AgreementVM>() {


    // The layout is fixed; assignments are ignored
    override var layoutId: Int
        get() = R.layout.activity_teacher_agreement
        set(value) {}


    override fun viewModelClass(): Class<AgreementVM> {
        return AgreementVM::class.java
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))

        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(R.color.colorWhite)

        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.teacher_agreement)
        // The check icon is drawn at the start side, using the night variant when night mode is
        // on; the other three sides get no drawable.
        tvAgree.setCompoundDrawablesRelativeWithIntrinsicBounds( if (isNightMode()) R.drawable.check_agreement_night else R.drawable.check_agreement, 0,0,0)
        tvAgree.setOnClickListener {
            // Flipping the checked state here is the only thing the next button reads, so the box
            // starts unchecked until the user taps it.
            tvAgree.toggle()
        }


        // Scroll changes are handed to the base class's onShowFloatChange with all five values
        // unchanged.
        nsv.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        tvNext.setOnClickListener {
            // Tapping next while unchecked only shows a toast and stays on this screen.
            if (!tvAgree.isChecked){
                ToastUtils.show(getString(R.string.please_select_service_agreement))
                return@setOnClickListener
            }
            startActivity(Intent(this, ToBeTeacherActivity::class.java))
        }

        // The result is not returned here; it arrives later through the agreement LiveData handled
        // in observe.
        mViewModel.requestData(1)
    }

    override fun initData() {
    }

    override fun observe() {
        super.observe()
        mViewModel.run {
            loadStatus.observe(this@TeacherAgreementActivity, Observer {
                // Any status other than LOADING hides the dialog, so both success and failure end
                // the progress display.
                if (it == LoadStatus.LOADING){
                    showProgressDialog()
                }else{
                    hideProgressDialog()
                }
            })

            agreement.observe(this@TeacherAgreementActivity, Observer {
                // Images inside the HTML are scaled with fit_xy, so they are stretched to the
                // bounds they are given.
                RichText.fromHtml(it.content).scaleType(ImageHolder.ScaleType.fit_xy).into(tvContent)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RichText.clear(this)
    }
}
