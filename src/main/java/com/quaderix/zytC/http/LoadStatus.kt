package com.quaderix.zytC.http

/**
 *   @Desc : 请求网络状态值
 */
enum class LoadStatus {
    LOADING,//加载中
    SUCCESS,//加载成功
    /**
     * Still a success, but it means no further pages.
     */
    LOAD_MORE_END,//加载成功(没有更多)
    CANCEL,//请求被取消
    NO_NETWORK,//网络连接失败
    ERROR,//加载失败
}
