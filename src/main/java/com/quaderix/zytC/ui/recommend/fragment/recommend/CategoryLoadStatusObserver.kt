/*
 * Shared singleton observer for category load status; its onChanged takes no action for any status
 * it receives.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.Observer
import com.quaderix.zytC.http.LoadStatus

internal object CategoryLoadStatusObserver : Observer<LoadStatus> {
    override fun onChanged(t: LoadStatus) {
    }
}
