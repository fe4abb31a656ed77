/*
 * Unchecked exception carrying a server result code and its message.
 */
package com.quaderix.zytC.http

class ApiException(var code:Int,override var message:String) : RuntimeException()
