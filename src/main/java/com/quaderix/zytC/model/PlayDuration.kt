package com.quaderix.zytC.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 功能描述：播放视频时长
 */
@Entity
data class PlayDuration(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var playDuration: Long = 0,
    var playDateFormat: String = ""
)
