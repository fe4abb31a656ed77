package com.quaderix.zytC.model

/**
 * 轮播图: url is the image, id the course a tap opens.
 */
data class Banner(
    var id: Int = 0,
    var url: String = ""
)
