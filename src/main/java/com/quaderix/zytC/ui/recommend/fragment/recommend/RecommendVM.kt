/*
 * Fetches the home course categories from the API inside launchJob, stores the list in
 * recommendData, and lets launchJob report progress or failure through recommendLoadStatus.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.CourseCategory

class RecommendVM: BaseViewModel() {

    val recommendData = MutableLiveData<List<CourseCategory>>()
    val recommendLoadStatus = MutableLiveData<LoadStatus>()

    private suspend fun courseCategory() = apiService().homeCategory().apiData()

    /**
     * Each call fetches again, and the new list replaces whatever recommendData held before.
     */
    fun requestCourseCategory() {
        launchJob(block = {
            val categoryDef = async { courseCategory() }
            recommendData.value = categoryDef.await()
        }, loadStatus = recommendLoadStatus)
    }

}
