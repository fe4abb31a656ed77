package com.quaderix.zytC.model

/**
 * 评论
 */
data class Comment(
    var id: Int? = null,
    var comment: String = "",
    var type: Int = 0,
    var score: Double = 0.0,
    var nickname: String = "",
    var url: String = "",
    var create_time: String = ""
)
