/*
 * Abstract share page that exposes its course, which may be null, and the view to share.
 */
package com.quaderix.zytC.ui.recommend.activity.share

import android.view.View
import com.quaderix.zytC.base.BaseFragment
import com.quaderix.zytC.model.Course

abstract class BaseShareFragment : BaseFragment() {

    abstract fun getCourse(): Course?

    abstract fun getShareView(): View

}
