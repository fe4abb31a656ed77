package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * Runs in CourseDetailVM's scope; await suspends until collection finishes.
 */
suspend fun CourseDetailVM.requestCollectionAndAwait(courseId: Int) {
    val deferred = async { collection(courseId) }
    deferred.await()
}
