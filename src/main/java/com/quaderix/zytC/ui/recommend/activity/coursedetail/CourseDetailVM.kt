/*
 * Loads a course or live course, its lesson hours and its comments, and posts the results into
 * LiveData that a screen observes. Besides loading, it collects or uncollects a course, subscribes
 * to or unsubscribes from a teacher, claims a coupon, sets a live reminder and saves the user
 * profile. Each public method hands a block to launchJob together with its own status holder.
 * Inside the block, each request starts with async and is awaited before the block ends. The
 * private one-line wrappers unwrap the API reply with apiData().
 */
package com.quaderix.zytC.ui.recommend.activity.coursedetail

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.quaderix.zytC.base.BaseViewModel
import com.quaderix.zytC.http.HttpManager
import com.quaderix.zytC.http.LoadStatus
import com.quaderix.zytC.model.Comment
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.ListPage
import com.quaderix.zytC.model.User
import com.quaderix.zytC.util.putSpValue

class CourseDetailVM : BaseViewModel() {

    val detailData = MutableLiveData<Course>()
    val commentData = MutableLiveData<List<Comment>>()
    val courseHourData = MutableLiveData<List<CourseHourCategory>>()

    /**
     * Each is passed as loadStatus to launchJob by exactly one request method. The exception is
     * loadDetailStatus, which both requestCourseDetail and requestQrCourseDetail use.
     */
    val loadDetailStatus = MutableLiveData<LoadStatus>()
    val loadCollectionStatus = MutableLiveData<LoadStatus>()
    val loadCancelCollectionStatus = MutableLiveData<LoadStatus>()
    val loadReceiveCouponStatus = MutableLiveData<LoadStatus>()
    val remindStatus = MutableLiveData<LoadStatus>()

    val loadSubscribeStatus = MutableLiveData<LoadStatus>()
    val loadCancelSubscribeStatus = MutableLiveData<LoadStatus>()

    /**
     * Set from ListPage.total, not from the size of the posted comment list, and only by
     * requestCourseDetail.
     */
    val commentCountData = MutableLiveData<Int>()

    private suspend fun addClicks(id: Int): Any? = apiService().addClicks(id)
    /**
     * The !! turns a null payload into a NullPointerException thrown inside the launched block.
     * The Any? wrappers below return a null payload unchecked.
     */
    private suspend fun courseDetail(id: Int): Course = apiService().courseDetail(id).apiData()!!
    private suspend fun courseLiveDetail(id: Int): Course = apiService().liveDetail(id).apiData()!!
    private suspend fun courseComment(courseId: Int): ListPage<Comment> = apiService().courseCommentList(courseId).apiData()!!
    private suspend fun courseHour(courseId: Int): List<CourseHourCategory> = apiService().courseHour(courseId).apiData()!!
    private suspend fun remindLive(liveId: Int): Any? = apiService().liveRemind(liveId = liveId).apiData()
    private suspend fun collection(course_id: Int): Any? = apiService().courseCollection(course_id = course_id).apiData()
    private suspend fun cancelCollection(course_id: Int): Any? = apiService().courseCancelCollection(course_id = course_id).apiData()
    private suspend fun receiveCoupon(id: Int): Any? = apiService().receiveCoupon(id = id).apiData()
    private suspend fun qrCourseDetail(url: String): Course = apiService().qrCourseDetail(url).apiData()!!
    private suspend fun subscribe(teacher_id: Int): Any? = apiService().courseSubscribe(teacher_id = teacher_id).apiData()
    private suspend fun cancelSubscribe(teacher_id: Int): Any? = apiService().cancelAttention(id = teacher_id).apiData()
    /**
     * Reaches the API through HttpManager.instance.apiService instead of apiService(). A null user
     * throws here.
     */
    private suspend fun userInfo(): User = HttpManager.instance.apiService.getUserInfo().apiData()!!
    
    /**
     * 预约
     */
    fun requestSubscribe(teacher_id : Int) {
        // The async is awaited at once, so the subscribe call runs before the block ends and
        // launchJob sees its outcome.
        launchJob({
            async {
                subscribe(teacher_id)
            }.await()
        }, loadStatus = loadSubscribeStatus)
    }

    fun requestCancelSubscribe(teacher_id : Int) {
        launchJob({ requestCancelSubscribeAndAwait(teacher_id) }, loadStatus = loadCancelSubscribeStatus)
    }

    private suspend fun requestCancelSubscribeAndAwait(teacherId: Int) {
        val deferred = async { cancelSubscribe(teacherId) }
        deferred.await()
    }
    
    /**
     * 获取「课程详情/直播详情」、课时与评论信息
     * isLive only picks the live endpoint. Both branches return a Course and report to the same
     * loadDetailStatus.
     */
    fun requestCourseDetail(id: Int, isLive: Boolean = false) {
        // The detail, hour and comment requests all start before any await, so they run at the
        // same time. Because comments and detail are awaited before anything is posted, a failure
        // in either posts nothing. A failure in the hour request still leaves detailData posted.
        launchJob({
            val courseDetailAsync =
                async { if (isLive) courseLiveDetail(id) else courseDetail(id) }
            val courseHourAsync = courseHourDeferred(id)
            val commentAsync = courseCommentDeferred(id)

            val commentPage = commentAsync.await()

            detailData.postValue(courseDetailAsync.await())
            courseHourData.postValue(courseHourAsync.await())
            commentData.postValue(commentPage.data)
            commentCountData.postValue(commentPage.total)
        }, loadStatus = loadDetailStatus)
    }

    /**
     * Starts the request without awaiting it. The caller awaits the returned Deferred, so any
     * failure surfaces at that await.
     */
    private fun courseHourDeferred(id: Int) = async { courseHour(id) }

    private fun courseCommentDeferred(id: Int) = async { courseComment(id) }

    fun requestCollection(course_id: Int) {
        launchJob({ requestCollectionAndAwait(course_id) }, loadStatus = loadCollectionStatus)
    }

    private suspend fun requestCollectionAndAwait(courseId: Int) {
        val deferred = async { collection(courseId) }
        deferred.await()
    }

    fun requestCancelCollection(course_id: Int) {
        launchJob({ requestCancelCollectionAndAwait(course_id) }, loadStatus = loadCancelCollectionStatus)
    }

    private suspend fun requestCancelCollectionAndAwait(courseId: Int) {
        val deferred = async { cancelCollection(courseId) }
        deferred.await()
    }

    /**
     * 领取优惠劵
     */
    fun requestReceiveCoupon(id: Int) {
        launchJob({
            async { receiveCoupon(id) }.await()
        }, loadStatus = loadReceiveCouponStatus)
    }
    
    fun requestQrCourseDetail(url: String) {
        launchJob({
            // 根据二维码链接获取「课程详情」、课时与评论信息
            val detailAsync = async { qrCourseDetail(url) }
            // Must be awaited before the hour and comment requests start, because their id comes
            // from the returned course.
            val courseDetail = detailAsync.await()
            val courseId = courseDetail.id
            val courseHourAsync = courseHourDeferred(courseId)
            val commentAsync = courseCommentDeferred(courseId)

            // The comment total is not posted on this path, so commentCountData keeps whatever
            // value it already held.
            detailData.postValue(courseDetail)
            courseHourData.postValue(courseHourAsync.await())
            commentData.postValue(commentAsync.await().data)
        }, loadStatus = loadDetailStatus)
    }
    
    fun remind(liveId: Int) {
        launchJob({ remindLiveAndAwait(liveId) }, loadStatus = remindStatus)
    }

    private suspend fun remindLiveAndAwait(liveId: Int) {
        val deferred = async { remindLive(liveId) }
        deferred.await()
    }

    fun requestUserData() {
        // No loadStatus is given here.
        launchJob(block = {
            val userInfo = async {
                // Gson turns the whole User into a JSON string. That string is stored under
                // sp_key_user_info, replacing any earlier value kept under that key.
                userInfo()
            }.await()

            val userData = Gson().toJson(userInfo)

            putSpValue(key = "sp_key_user_info", value = userData)
        })
    }

}
