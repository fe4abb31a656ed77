package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * Runs in CourseDetailVM's scope; await suspends the caller until remindLive finishes.
 */
suspend fun CourseDetailVM.remindLiveAndAwait(liveId: Int) {
    val deferred = async { remindLive(liveId) }
    deferred.await()
}
