/*
 * Loads the activities list for a screen: requestData starts a job through launchJob that fetches
 * activities from the API service and posts them to listData, while listStatus is handed to
 * launchJob to carry the load state.
 */
package com.quaderix.zytC.ui.recommend.activity.activities

import androidx.lifecycle.MutableLiveData

import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Activities

class ActivitiesListVM : BaseViewModel() {
    val listData = MutableLiveData<Activities?>()
    val listStatus = MutableLiveData<LoadStatus>()


    suspend fun requestActivities() =
        HttpManager.getInstance().apiService.getActivities().apiData()


    /**
     * async followed at once by await just waits for the request; its result, possibly null, is
     * then set on listData.
     */
    fun requestData() {
        launchJob(
            block = {
                listData.value = async { requestActivities() }.await()
            },
            loadStatus = listStatus
        )
    }


}
