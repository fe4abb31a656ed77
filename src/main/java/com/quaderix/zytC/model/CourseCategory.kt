package com.quaderix.zytC.model

/**
 * 课程分类
 */
data class CourseCategory(
    var id: Int? = null,
    var category_id: Int? = null,
    var data_id: Int? = null,
    var type: Int? = null,
    var name: String = "",
    var url: String = "",
    var item: List<Course> = emptyList()
)
