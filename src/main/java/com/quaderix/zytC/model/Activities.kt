package com.quaderix.zytC.model

/**
 * 活动专区: the courses on offer (activity_type 0 flash sale, others group buying) and the users
 * who joined the group buys.
 */
data class Activities(
    var course: List<Course>? = null,
    var users: List<User>? = null
)
