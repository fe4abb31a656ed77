package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * 根据二维码链接获取「课程详情」、课时与评论信息
 */
internal suspend fun CourseDetailVM.requestQrCourseDetail(url: String) {
    val detailAsync = async { qrCourseDetail(url) }
    // Hours and comments need the id from this result, so this request must finish before they
    // start.
    val courseDetail = detailAsync.await()
    val courseId = courseDetail.id
    val courseHourAsync = async { courseHour(courseId) }
    val commentAsync = async { courseComment(courseId) }

    detailData.postValue(courseDetail)
    courseHourData.postValue(courseHourAsync.await())
    commentData.postValue(commentAsync.await().data)
}
