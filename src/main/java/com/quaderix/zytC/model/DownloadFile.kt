package com.quaderix.zytC.model

import java.io.Serializable

/**
 * 下载文件信息
 */
data class DownloadFile(

    var name: String = "",
    var desc: String = "",
    var url: String = ""
) : Serializable
