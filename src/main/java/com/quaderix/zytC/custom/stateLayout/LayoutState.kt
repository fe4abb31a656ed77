package com.quaderix.zytC.custom.stateLayout

/**
 *   @Desc : 状态布局状态
 */
enum class LayoutState {
    /**
     * 原始状态。
     */
    None,
    /**
     * 加载中视图状态。
     */
    Loading,
    /**
     * 内容视图状态。
     */
    Content,
    /**
     * 空内容视图状态。
     */
    Empty,
    /**
     * 错误视图状态。
     */
    Error,
    /**
     * 无网络视图状态。
     */
    NoNetWork
}
