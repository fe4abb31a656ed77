/*
 * Shows a fixed explanation screen: initView colours the status bar and the included title bar
 * white, sets the back icon and title, and fills tvContent with text written in code, while
 * layoutId names the layout.
 */
package com.quaderix.zytC.ui.mine.activity.saleIncome

import com.quaderix.zytC.R
import com.quaderix.zytC.base.BaseActivity
import com.quaderix.zytC.util.StatusBarUtil
import com.quaderix.zytC.util.color
import kotlinx.android.synthetic.main.activity_cash_explain.*
import kotlinx.android.synthetic.main.activity_cash_explain.view.*

class CashExplainActivity:BaseActivity() {


    override fun initView() {
        // The status bar and the title bar both take colorWhite, so the two match.
        StatusBarUtil.setColorNoTranslucent(this,color(this,R.color.colorWhite))
        ilTitle.ivBack.setImageResource(getBackIconResource())
        ilTitle.setBackgroundColor(color(this,R.color.colorWhite))
        // Tapping the back arrow goes through onBackPressed, the same path as the system back
        // button.
        ilTitle.ivBack.setOnClickListener { onBackPressed() }
        ilTitle.tvTitle.text=getString(R.string.cash_explain)
        // The raw string has no trimIndent, so every leading space and line break shows on screen
        // as typed; the same three points appear six times.
        tvContent.text="""
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            
                                1.微信知识变现效率第一工具，所有功能免费使用，永久维护；
2.超过800000家知识机构和服务者使用，500强公众号首选变
现工具，海量大V正在使用
3.来自腾讯阿里等一线互联网公司前员工组成的团队，已获知名
资本公司A+轮融资
                            """
    }

    override var layoutId = R.layout.activity_cash_explain

    // Nothing is loaded here; all content is set in initView.
    override fun initData() {
    }
}
