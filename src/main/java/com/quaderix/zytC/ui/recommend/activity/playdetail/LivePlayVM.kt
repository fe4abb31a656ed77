/*
 * Loads a live session and subscribes or unsubscribes a teacher through the API service, each
 * request run by launchJob with its own LoadStatus LiveData so the three report separately. Only
 * the live request posts a result, to liveData; the subscribe calls await their response but give
 * observers only a status.
 */
package com.quaderix.zytC.ui.recommend.activity.playdetail

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Live

class LivePlayVM : BaseViewModel() {
    val liveData = MutableLiveData<Live>()
    val loadStatus = MutableLiveData<LoadStatus>()
    /**
     * A null password is sent as an empty one.
     */
    fun requestLive(id: Int, password: String?) {
        launchJob({
            val result = async {
                live(id, password)
            }
            // postValue lets the loaded Live be delivered from whatever thread the job runs on,
            // not only the main thread.
            liveData.postValue(result.await())
        }, loadStatus = this@LivePlayVM.loadStatus)
    }

    private suspend fun live(id: Int, password: String?) = apiService().enterLive(  id =  id,password = password ?: "").apiData()

    val loadSubscribeStatus = MutableLiveData<LoadStatus>()
    fun requestSubscribe(teacher_id: Int) {
        launchJob({
            async {
                subscribe(teacher_id)
            }.await()
        }, loadStatus = this@LivePlayVM.loadSubscribeStatus)
    }

    private suspend fun subscribe(teacher_id: Int) = apiService().courseSubscribe(  teacher_id = teacher_id).apiData()

    val loadCancelSubscribeStatus = MutableLiveData<LoadStatus>()
    fun requestCancelSubscribe(teacher_id: Int) {
        launchJob({
            async {
                cancelSubscribe(teacher_id)
            }.await()
        }, loadStatus = this@LivePlayVM.loadCancelSubscribeStatus)
    }

    /**
     * Unsubscribing goes through cancelAttention, passing the teacher id as its id argument.
     */
    private suspend fun cancelSubscribe(teacher_id: Int) = apiService().cancelAttention( id = teacher_id).apiData()
}
