package com.quaderix.zytC.model

/**
 * Every property has a default, so instances can be built with no arguments.
 */
data class StudyHistory(
    var id: Int = 0,
    var courseId: Int = 0,
    var courseName: String = "",
    var courseHourId: Int = 0,
    var courseHourName: String = "",
    var play_img: String = "",
    var type: Int = 0,
    var process: Int = 0,
    var playPosition: Int = 0,
    var studyDate: Long = 0
)
