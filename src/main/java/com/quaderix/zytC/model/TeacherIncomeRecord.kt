/*
 * Every field has a non-null default, so a bare instance holds empty strings and zeros.
 */
package com.quaderix.zytC.model

data class TeacherIncomeRecord (
    var nickname: String = "",
    var income_reason: String = "",
    var income: Double = 0.0,
    var type: Int = 0,
    var create_time: String = "",
    var img_id: Int = 0,
    var url: String = ""
)
