/*
 * Loads an agreement chosen by an integer type from the intent and shows its title and its
 * rich-text body. Requests go through AgreementVM when the screen first appears and on each
 * pull-to-refresh. The view then follows the load status and the agreement that the view model
 * posts to its LiveData.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.widget.NestedScrollView

import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseVmActivity
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import kotlinx.android.synthetic.main.activity_about.*

class AgreementActivity : BaseVmActivity<AgreementVM>() {
    // The agreement type from the intent, or 0 when absent; it is sent with every request.
    private var type = 0


    override var layoutId: Int
        get() = R.layout.activity_about
        set(value) {}

    override fun viewModelClass() = AgreementVM::class.java

    override fun initData() {
        type = intent.getIntExtra(AGREEMENT_TYPE, 0)
    }


    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(this, color(R.color.colorWhite))
        ilTitle.setBackgroundColor(color(R.color.colorWhite))
        ivBack.setOnClickListener { onBackPressed() }
        ivBack.setImageResource(getBackIconResource())

        nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY) })

        swipe.apply {
            setColorSchemeColors(Color.RED, Color.YELLOW, Color.GREEN)
            setOnRefreshListener { mViewModel.requestData(type) }
            // Posted so that the first request starts after initView has returned rather than
            // inside it.
            post { mViewModel.requestData(type) }
        }
    }

    override fun onDestroy() {
        // Releases what RichText holds for this activity before the activity goes away.
        RichText.clear(this)
        super.onDestroy()
    }

    private fun loadData(content: String) {
        // Renders the content as rich text, with images center-cropped.
        RichText.from(content).scaleType(ImageHolder.ScaleType.center_crop).into(tvContent)
    }

    override fun observe() {
        super.observe()
        with(mViewModel) {
            loadStatus.observe(this@AgreementActivity, {
                // After a load succeeds, pull-to-refresh is turned off; after any other status the
                // user can still pull to try again.
                swipe.isEnabled = it != LoadStatus.SUCCESS
                // The spinner shows only while a load is in progress.
                swipe.isRefreshing = it == LoadStatus.LOADING
            })

            agreement.observe(this@AgreementActivity, {
                loadData(it.content)
                tvTitle.text = it.title
            })
        }
    }


    companion object {
        private const val AGREEMENT_TYPE = "agreement_type"
        fun start(context: Context, type: Int) {
            context.startActivity(
                Intent(context, AgreementActivity::class.java).putExtra(
                    AGREEMENT_TYPE, type
                )
            )
        }
    }
}
