/*
 * Pages through a teacher's courses. refreshList reloads from the first page and replaces
 * courseData, while loadMoreList requests the next page and appends to it. Both keep page and
 * total in step with the server's current_page and last_page, and report progress through separate
 * LiveData statuses.
 */
package com.quaderix.zytC.ui.mine.fragment.teachercourse

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Course

class TeacherCourseFragVM : BaseViewModel() {


    companion object {
        const val INITIAL_PAGE = 1
    }


    /**
     * The !! turns a null payload into a NullPointerException inside the calling coroutine instead
     * of returning null.
     */
    suspend fun course(cate: Int, userId: Int, page: Int) =
        apiService().getTeacherCourse(cate, userId, page).apiData()!!

    val courseData = MutableLiveData<MutableList<Course>>()

    val loadMoreStatus = MutableLiveData<LoadStatus>()
    val refreshStatus = MutableLiveData<LoadStatus>()

    private var page = INITIAL_PAGE
    /**
     * This starts equal to page, so loadMoreList reports LOAD_MORE_END until a refresh has stored
     * last_page.
     */
    private var total = INITIAL_PAGE


    fun refreshList(cate: Int, userId: Int) {
        page = INITIAL_PAGE
        launchJob({
            val courseDeferred = async { course(cate, userId, page) }
            val listPage = courseDeferred.await()
            page = listPage.current_page
            total = listPage.last_page
            // A fresh list replaces any earlier pages instead of adding to them.
            arrayListOf<Course>().let {
                it.addAll(listPage.data)
                courseData.value = it
            }
        }, loadStatus = refreshStatus)
    }


    fun loadMoreList(cate: Int, userId: Int) {
        if (page<total){
            launchJob({
                // the next page is asked for; page takes the server's current_page only on
                // success, so a failed load-more retries the same page
                val listPage = async { course(cate, userId, page + 1) }.await()
                page = listPage.current_page
                total = listPage.last_page
                (courseData.value ?: arrayListOf()).let {
                    it.addAll(listPage.data)
                    courseData.value = it
                }
                // For example, after page 3 of 3 loads, page equals total, so observers get
                // LOAD_MORE_END instead of SUCCESS.
                loadMoreStatus.value =
                    if (page < total) LoadStatus.SUCCESS
                    else LoadStatus.LOAD_MORE_END
            }, loadStatus = loadMoreStatus, isLoadMore = true)
        }else loadMoreStatus.value = LoadStatus.LOAD_MORE_END

    }
}
