/*
 * Double amounts default to 0.0, while vip and fans stay null unless set.
 */
package com.quaderix.zytC.model

data class TeacherIncome (
    var earnings: Double = 0.0,
    var last_day: Double = 0.0,
    var day: Double = 0.0,

    var vip: Int? = null,
    var fans: Int? = null
)
