package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * 预约
 */
suspend fun CourseDetailVM.requestSubscribe(teacher_id: Int) {
    // Awaited at once, so this suspends until subscribe(teacher_id) finishes.
    async {
        subscribe(teacher_id)
    }.await()
}
