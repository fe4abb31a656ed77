/*
 * Snapshot of a request that pairs a Status with optional data and a message. The companion
 * factories set the status and leave the message null, except for error.
 */
package com.quaderix.zytC.base

/**
 * 通用请求state
 */
data class RequestState<T>(
    val status: Status,
    val data: T?,
    val message: String? = null
) {
    val isLoading: Boolean
        get() = status == Status.LOADING

    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    val isError: Boolean
        get() = status == Status.ERROR

    companion object {
        fun <T> loading(data: T? = null): RequestState<T> {
            return RequestState(
                Status.LOADING,
                data,
                null
            )
        }

        fun <T> success(data: T? = null): RequestState<T> {
            return RequestState(
                Status.SUCCESS,
                data,
                null
            )
        }

        /**
         * The message comes first here, so a caller passing only data must name it, e.g.
         * error(data = cached).
         */
        fun <T> error(
            msg: String? = null,
            data: T? = null
        ): RequestState<T> {
            return RequestState(
                Status.ERROR,
                data,
                msg
            )
        }
    }
}
