package com.quaderix.zytC.ui.recommend.activity.coursedetail

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.User

/**
 * Each request type reports through its own LoadStatus LiveData, so an observer can tell which
 * action finished.
 */
class CourseDetailVM : BaseViewModel() {

    val detailData = MutableLiveData<Course>()
    val commentData = MutableLiveData<List<Comment>>()
    val courseHourData = MutableLiveData<List<CourseHourCategory>>()

    val loadDetailStatus = MutableLiveData<LoadStatus>()
    val loadCollectionStatus = MutableLiveData<LoadStatus>()
    val loadCancelCollectionStatus = MutableLiveData<LoadStatus>()
    val loadReceiveCouponStatus = MutableLiveData<LoadStatus>()
    val remindStatus = MutableLiveData<LoadStatus>()

    /**
     * Subscribe and cancel keep separate statuses, so a follow toggle can tell which of the two
     * requests completed.
     */
    val loadSubscribeStatus = MutableLiveData<LoadStatus>()
    val loadCancelSubscribeStatus = MutableLiveData<LoadStatus>()

    val commentCountData = MutableLiveData<Int>()

    /**
     * Unlike the calls below, the response is returned as is, without being passed through
     * apiData().
     */
    private suspend fun addClicks(id: Int): Any? = apiService().addClicks(id)
    private suspend fun courseDetail(id: Int): Course = apiService().courseDetail(id).apiData()
    private suspend fun courseLiveDetail(id: Int): Course = apiService().liveDetail(id).apiData()
    private suspend fun courseComment(courseId: Int): ListPage<Comment> = apiService().courseCommentList(courseId).apiData()
    private suspend fun courseHour(courseId: Int): List<CourseHourCategory> = apiService().courseHour(courseId).apiData()
    private suspend fun remindLive(liveId: Int): Any? = apiService().liveRemind(liveid = liveId).apiData()
    private suspend fun collection(course_id: Int): Any? = apiService().courseCollection(course_id = course_id).apiData()
    private suspend fun cancelCollection(course_id: Int): Any? = apiService().courseCancelCollection(course_id = course_id).apiData()
    private suspend fun receiveCoupon(id: Int): Any? = apiService().receiveCoupon(couponId = id).apiData()
    private suspend fun qrCourseDetail(url: String): Course = apiService().qrCourseDetail(url).apiData()
    private suspend fun subscribe(teacher_id: Int): Any? = apiService().courseSubscribe(teacherid = teacher_id).apiData()
    private suspend fun cancelSubscribe(teacher_id: Int): Any? = apiService().cancelAttention(teacherid = teacher_id).apiData()
    private suspend fun userInfo(): User = HttpManager.instance.apiService.getUserInfo().apiData()
    
    fun requestSubscribe(teacher_id : Int) {
        launchJob({ subscribe(teacher_id) }, loadStatus = loadSubscribeStatus)
    }

    fun requestCancelSubscribe(teacher_id : Int) {
        launchJob({ cancelSubscribe(teacher_id) }, loadStatus = loadCancelSubscribeStatus)
    }
    
    /**
     * isLive only picks the live endpoint. Both branches return a Course and report to the same
     * loadDetailStatus.
     */
    fun requestCourseDetail(id: Int, isLive: Boolean = false) {
        launchJob({
            if (isLive) {
                courseLiveDetail(id)
            } else {
                courseDetail(id)
            }
        }, loadStatus = loadDetailStatus)
    }

    fun requestCollection(course_id: Int) {
        launchJob({ collection(course_id) }, loadStatus = loadCollectionStatus)
    }

    fun requestCancelCollection(course_id: Int) {
        launchJob({ cancelCollection(course_id) }, loadStatus = loadCancelCollectionStatus)
    }


    fun requestReceiveCoupon(id: Int) {
        launchJob({ receiveCoupon(id) }, loadStatus = loadReceiveCouponStatus)
    }
    
    /**
     * This shares loadDetailStatus with requestCourseDetail. If both run together, their statuses
     * interleave on one LiveData, and an observer cannot tell a QR lookup from an id lookup.
     */
    fun requestQrCourseDetail(url: String) {
        launchJob({ qrCourseDetail(url) }, loadStatus = loadDetailStatus)
    }
    
    fun remind(liveId: Int) {
        launchJob({ remindLive(liveId) }, loadStatus = remindStatus)
    }

    fun requestUserData() {
        launchJob(job = { userInfo() })
    }

}
