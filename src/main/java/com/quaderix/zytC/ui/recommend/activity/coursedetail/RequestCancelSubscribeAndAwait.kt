package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * Runs in CourseDetailVM's scope; await suspends until cancelSubscribe finishes.
 */
suspend fun CourseDetailVM.requestCancelSubscribeAndAwait(teacherId: Int) {
    val deferred = async { cancelSubscribe(teacherId) }
    deferred.await()
}
