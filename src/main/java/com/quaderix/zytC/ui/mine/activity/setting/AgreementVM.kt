/*
 * Fetches an agreement by type and publishes it through LiveData, with launchJob reporting
 * progress into loadStatus.
 */
package com.quaderix.zytC.ui.mine.activity.setting

import androidx.lifecycle.MutableLiveData

import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Agreement

class AgreementVM : BaseViewModel() {
    val agreement = MutableLiveData<Agreement>()
    val loadStatus = MutableLiveData<LoadStatus>()

    /**
     * A null payload makes the non-null assertion throw, so nothing is posted for that request.
     */
    private suspend fun agreement(type: Int): Agreement = apiService().agreement(type).apiData()!!

    fun requestData(type: Int) {
        launchJob({
            val deferred = async { agreement(type) }
            agreement.postValue(deferred.await())
        }, loadStatus = loadStatus)
    }

}
