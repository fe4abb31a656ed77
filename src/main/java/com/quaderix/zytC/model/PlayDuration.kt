package com.quaderix.zytC.model

/**
 * 功能描述：播放视频时长
 */
data class PlayDuration(
    var id: Int = 0,
    var playDuration: Long = 0,
    var playDateFormat: String = ""
)
