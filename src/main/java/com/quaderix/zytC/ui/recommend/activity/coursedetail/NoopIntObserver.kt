/*
 * Observer of Int values that ignores every value it receives.
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import androidx.lifecycle.Observer

object NoopIntObserver : Observer<Int> {

    override fun onChanged(t: Int?) {
    }
}
