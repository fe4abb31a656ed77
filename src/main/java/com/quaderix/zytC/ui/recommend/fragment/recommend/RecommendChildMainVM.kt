/*
 * Fetches a category's banner and recommended sections through apiService and publishes them as
 * LiveData, with launchJob reporting progress into loadStatus.
 */
package com.quaderix.zytC.ui.recommend.fragment.recommend

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Banner
import com.quaderix.zytC.model.CourseCategory

class RecommendChildMainVM : BaseViewModel() {

    val categoryData = MutableLiveData<List<CourseCategory>>()
    val bannerData = MutableLiveData<List<Banner>>()

    //加载状态
    val loadStatus = MutableLiveData<LoadStatus>()

    //分类推荐课程
    private suspend fun courseCategory(cate: Int) = apiService().categoryRecommend(cate).apiData()

    //分类横幅
    private suspend fun banner(cate: Int) = apiService().categoryBanner(cate).apiData()

    /**
     *   cate                课程分类
     *   先加载横幅，再加载推荐课程
     */
    fun requestCourseCategory(cate: Int) {
        // Each async is awaited before the next starts, so the two requests run one after another;
        // if banner throws, the course request never starts.
        launchJob(block = {
            val bannerDeferred = async { banner(cate) }
            bannerData.value = bannerDeferred.await()
            val studyDeferred = async { courseCategory(cate) }
            categoryData.value = studyDeferred.await()
        }, loadStatus = loadStatus)
    }
}
