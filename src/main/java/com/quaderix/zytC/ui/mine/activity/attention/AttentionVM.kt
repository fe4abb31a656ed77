/*
 * Holds the followed list and the status of the list and cancel requests for AttentionActivity.
 * Each request runs through launchJob with its own status LiveData, and only the list request
 * writes its result into listData.
 */
package com.quaderix.zytC.ui.mine.activity.attention

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.User

class AttentionVM : BaseViewModel() {
    val listData = MutableLiveData<List<User>?>()
    val listStatus = MutableLiveData<LoadStatus>()
    val cancelStatus = MutableLiveData<LoadStatus>()

    suspend fun requestList(): List<User>? = HttpManager.instance.apiService
        .getAttentionList().apiData()

    suspend fun cancelAttention(id: Int?) = apiService().cancelAttention(id = id).apiData()

    fun requestData() {
        launchJob({
            val deferred = async { requestList() }
            // The awaited result may be null and replaces listData.
            listData.value = deferred.await()
        }, loadStatus = listStatus)
    }

    fun requestCancelAttention(id: Int?) {
        launchJob({
            val deferred = async { cancelAttention(id) }
            // The cancel response is discarded, so the outcome is reported only through
            // cancelStatus.
            deferred.await()
        }, loadStatus = cancelStatus)
    }
}
