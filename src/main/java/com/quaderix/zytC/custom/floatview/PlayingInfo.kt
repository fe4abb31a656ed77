/*
 * Holds the process-wide playback state as LiveData. Screens and the floating-window service post
 * to it and observe it, so a change made in one place reaches all the others. The single instance
 * is created with the class, and getInstance always returns that same object.
 */
package com.quaderix.zytC.custom.floatview

import androidx.lifecycle.MutableLiveData
import com.quaderix.zytC.model.Course
import com.quaderix.zytC.model.CourseHour
import com.quaderix.zytC.model.CourseHourCategory
import com.quaderix.zytC.model.VideoAuth

/**
 * The playback state of the process, shared by the player screen, the floating window service and
 * the base screens. Reached through getInstance().
 */
class PlayingInfo private constructor() {
    companion object {
        private val instance = PlayingInfo()

        @JvmStatic
        fun getInstance(): PlayingInfo = instance
    }

    /**
     * True while the floating window plays; the player screen hands playback on by posting true
     * when it is left, and takes it back by posting false.
     */
    val isPlaying = MutableLiveData<Boolean>()

    val showFloatView = MutableLiveData<Boolean>()

    /**
     * Distance of the floating window from the bottom edge, in dp.
     */
    val bottomMargin = MutableLiveData<Float>()

    /**
     * Index of the playing hour across all sections of currentCourseHourList, flattened in order.
     */
    val currentCourseHourIndex = MutableLiveData<Int>()

    /**
     * The course's hours grouped by section; currentCourseHourIndex counts across these groups.
     */
    val currentCourseHourList = MutableLiveData<ArrayList<CourseHourCategory>>()

    val currentCourse = MutableLiveData<Course>()

    val currentVideoAuth = MutableLiveData<VideoAuth>()

    val currentPlayerPosition = MutableLiveData<Int>()

    /**
     * Nullable, so observers must handle a posted null as well as an unset value.
     */
    val currentPlayCourseHour = MutableLiveData<CourseHour?>()
}
