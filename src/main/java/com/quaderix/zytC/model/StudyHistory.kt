/*
 * Room entity stored in the study_history table; each row pairs course and course-hour ids and
 * names with numeric progress fields.
 */
package com.quaderix.zytC.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id left at 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "study_history")
data class StudyHistory(
    @PrimaryKey(autoGenerate = true)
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
