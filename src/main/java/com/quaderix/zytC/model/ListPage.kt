package com.quaderix.zytC.model

/**
 * 分页列表响应
 */
data class ListPage<T>(
    val total: Int,
    val per_page: Int,
    val current_page: Int,
    val last_page: Int,
    val data: List<T>
)
