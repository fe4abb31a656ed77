/*
 * Response without a payload; apiData throws ApiException unless code equals 1.
 */
package com.quaderix.zytC.http

data class ApiNoResult (val code:Int, val msg:String){

    fun apiData() {
        if (code != 1) {
            //服务器返回失败, 抛出一个自定义ApiException异常！
            throw ApiException(code, msg)
        }
    }
}
