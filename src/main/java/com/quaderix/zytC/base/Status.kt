package com.quaderix.zytC.base

/**
 * 请求状态
 */
enum class Status {
    /**
     * Unlike LoadStatus, there is no no-network or cancel state.
     */
    LOADING,//加载中
    SUCCESS,//成功
    ERROR //失败
}
