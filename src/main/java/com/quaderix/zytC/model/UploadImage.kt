package com.quaderix.zytC.model

/**
 * 上传图片
 */
data class UploadImage(var id: Int? = null, var url: String? = "")
