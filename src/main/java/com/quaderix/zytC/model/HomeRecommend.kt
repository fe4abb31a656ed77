/*
 * Groups category, banner and course lists; lists default to empty, and hot_img may be null.
 */
package com.quaderix.zytC.model

data class HomeRecommend(
    var category: List<CourseCategory> = listOf(),
    var banner: List<Banner> = listOf(),
    var hot_img: String? = null,
    var hot: List<Course> = listOf(),
    var featured: List<Course> = listOf(),
    var is_index: List<CourseCategory> = listOf()
)
