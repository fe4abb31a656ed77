/*
 * Holds home recommendation data and its load status for observers. requestHomeRecommend runs the
 * API call through the base class's launchJob, hands it loadStatus, and stores the unwrapped
 * result in homeData.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.HomeRecommend

class RecommendMainVM: BaseViewModel() {
    val homeData = MutableLiveData<HomeRecommend>()
    val loadStatus = MutableLiveData<LoadStatus>()

    suspend fun homeRecommend() = apiService().homeRecommend().apiData()

    fun requestHomeRecommend() = launchJob(
        {homeData.value = async{  homeRecommend()  }.await()},
        loadStatus = loadStatus)
}
