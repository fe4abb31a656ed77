/*
 * Mutable envelope holding a payload, a result code and an optional message.
 */
package com.quaderix.zytC.http

data class HttpResponse<T>(var data:T, var code:Int, var msg:String?)
