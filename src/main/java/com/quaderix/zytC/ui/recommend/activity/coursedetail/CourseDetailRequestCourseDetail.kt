package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * 获取「课程详情/直播详情」、课时与评论信息
 */
internal suspend fun CourseDetailVM.requestCourseDetail(id: Int, isLive: Boolean) {
    // All three requests run at once. Nothing is posted until the comments return, so the detail
    // waits on them.
    val courseDetailAsync =
        async { if (isLive) courseLiveDetail(id) else courseDetail(id) }
    val courseHourAsync = async { courseHour(id) }
    val commentAsync = async { courseComment(id) }

    val commentPage = commentAsync.await()

    detailData.postValue(courseDetailAsync.await())
    courseHourData.postValue(courseHourAsync.await())
    commentData.postValue(commentPage.data)
    commentCountData.postValue(commentPage.total)
}
