package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * Runs in CourseDetailVM's scope; await suspends until cancelCollection finishes.
 */
suspend fun CourseDetailVM.requestCancelCollectionAndAwait(courseId: Int) {
    val deferred = async { cancelCollection(courseId) }
    deferred.await()
}
