/*
 * Displays a single help question: start puts a Question into the Intent under "problem_content",
 * initData reads it back, and initView styles the title bar and renders the question's title and
 * content as rich text. initView reads the question field, so initData has to run first; without
 * the extra, question stays null and null is passed to RichText.from.
 */
package com.quaderix.zytC.ui.mine.activity.help

import android.content.Context
import android.content.Intent

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView

import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.iconfontTextView.MyFontTextView
import com.quaderix.zytC.model.Question
import com.quaderix.zytC.util.color
import com.quaderix.zytC.util.StatusBarUtil
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText

import kotlinx.android.synthetic.main.activity_problem_detail.*

import org.jetbrains.anko.backgroundColor

class ProblemDetailActivity : BaseActivity() {

    companion object {

        /**
         * The extra key must match the one initData reads, and getParcelableExtra there needs
         * Question to be Parcelable.
         */
        fun start(context: Context, content: Question) {
            context.startActivity(
                Intent(context, ProblemDetailActivity::class.java).putExtra("problem_content", content)
            )
        }
    }

    // 布局固定，忽略赋值
    override var layoutId: Int
        get() = R.layout.activity_problem_detail
        set(value) {}

    private var question: Question? = null

    override fun initData() {
        question = intent.getParcelableExtra("problem_content")
    }

    override fun initView() {
        StatusBarUtil.setColorNoTranslucent(
            this,
            color(
                this,
                R.color.colorWhite
            )
        )
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setImageResource(getBackIconResource())
        ilTitle.backgroundColor = color(this, R.color.colorWhite)
        ilTitle.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        ilTitle.findViewById<MyFontTextView>(R.id.tvTitle).text = getString(R.string.problem_detail)
        // Images embedded in both texts use the fit_xy scale type, stretching them to fill their
        // image holders.
        RichText.from(question?.title).scaleType(ImageHolder.ScaleType.fit_xy).into(tvProblem)
        RichText.from(question?.content).scaleType(ImageHolder.ScaleType.fit_xy).into(tvContent)
        nsv.setOnScrollChangeListener { v: NestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
           onShowFloatChange(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    override fun onDestroy() {
        // Releases the RichText work registered under this activity before the base class finishes
        // its own teardown.
        RichText.clear(this)
        super.onDestroy()
    }
}
