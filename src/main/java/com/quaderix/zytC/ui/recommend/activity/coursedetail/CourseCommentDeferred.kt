package com.quaderix.zytC.ui.recommend.activity.coursedetail

/**
 * Starts right away in CourseDetailVM's scope; the caller awaits the result later.
 */
fun CourseDetailVM.courseCommentDeferred(id: Int) = async { courseComment(id) }
