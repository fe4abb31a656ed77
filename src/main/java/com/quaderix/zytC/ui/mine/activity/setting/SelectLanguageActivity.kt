/*
 * Lets the user choose between Simplified Chinese and the "bo" locale with a radio group, then
 * applies the choice through Lingver and restarts the app at SplashActivity. initView preselects a
 * button from Lingver's current language, draws the rbZy label in a bundled font and picks day or
 * night check drawables. Tapping tvFinish runs changeLanguage, which reads the checked button.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.iconfontTextView.CustomTypefaceSpan
import com.quaderix.zytC.ui.SplashActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import com.yariksoffice.lingver.Lingver
import kotlinx.android.synthetic.main.activity_select_language.*
import java.util.Locale

class SelectLanguageActivity : BaseActivity() {


    override var layoutId = R.layout.activity_select_language

    override fun initData() {
    }

    override fun initView() {

        StatusBarUtil.setColorNoTranslucent(this, color(this,R.color.colorWhite))

        ivBack.setImageResource(getBackIconResource())
        ivBack.setOnClickListener {
            onBackPressed()
        }

        // The test compares only the language code ("zh"), so any Chinese locale selects rbChinese
        // and every other language selects rbZy.
        rg.check(
            if (Lingver.getInstance().getLanguage() == Locale.SIMPLIFIED_CHINESE.language) R.id.rbChinese else R.id.rbZy
        )

        // The span covers the whole label, so all of rbZy's text uses the Jomolhari font loaded
        // from assets.
        var ss = SpannableStringBuilder(rbZy.text)
        val tf = Typeface.createFromAsset(assets,"font/Jomolhari.ttf")
        ss.setSpan(
            CustomTypefaceSpan("", tf),
            0,
            ss.length,
            0
        )
        rbZy.text = ss

        // Both buttons get the same night-mode choice of check drawable, placed at the end edge.
        rbChinese.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if (isNightMode()) R.drawable.check_agreement_night else R.drawable.check_agreement,0)
        rbZy.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,if (!isNightMode()) R.drawable.check_agreement else R.drawable.check_agreement_night,0)

        tvFinish.setOnClickListener {
            changeLanguage()
        }
    }

    private fun changeLanguage() {
        // Any checked id other than rbZy falls through to Simplified Chinese.
        if (rg.getCheckedRadioButtonId() == R.id.rbZy) {
            Lingver.getInstance().setLocale(this, Locale("bo"));
        } else {
            Lingver.getInstance().setLocale(this, Locale.SIMPLIFIED_CHINESE);
        }

        // NEW_TASK with CLEAR_TASK empties the existing back stack, so every screen is rebuilt
        // from the splash under the new locale.
        startActivity(Intent(this, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }
}
