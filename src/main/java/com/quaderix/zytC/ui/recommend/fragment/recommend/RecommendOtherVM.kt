/*
 * Holds the subcategory list for a parent id and its load status. requestCourseCategory runs the
 * API call through the base class's launchJob, which receives categoryLoadStatus, and stores the
 * unwrapped list in categoryData for the fragment to observe.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.CourseCategory

class RecommendOtherVM: BaseViewModel() {
    val categoryData = MutableLiveData<List<CourseCategory>>()
    val categoryLoadStatus = MutableLiveData<LoadStatus>()

    suspend fun courseCategory(pid: Int) = apiService().homeCategory(pid = pid).apiData()

    fun requestCourseCategory(pid: Int) = launchJob(
        {
            categoryData.value = async { courseCategory(pid) }.await()
        },
        loadStatus = categoryLoadStatus
    )
}
