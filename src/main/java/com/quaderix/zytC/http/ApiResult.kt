/*
 * Response envelope; apiData returns data when code is 1, otherwise throws ApiException with msg.
 */
package com.quaderix.zytC.http

/**
 *   @Desc : 整个接口返回的最外层
 */
data class ApiResult<T>(val code:Int,val msg:String,private val data:T) {
    fun apiData(): T {
        if (code != 1) {
            //服务器返回失败, 抛出一个自定义ApiException异常！
            throw ApiException(code, msg)
        }
        return data
    }
}
