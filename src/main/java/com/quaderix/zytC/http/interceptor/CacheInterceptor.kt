/*
 * Checks connectivity on every request. When offline, it rewrites the request's Cache-Control to
 * FORCE_CACHE so that OkHttp's cache answers it; online requests pass through untouched.
 */
package com.quaderix.zytC.http.interceptor

import com.quaderix.zytC.MyApp
import com.quaderix.zytC.util.NetUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Without a network, a request is answered from the HTTP cache only (504 when nothing is cached).
 */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetUtils.isConnected(MyApp.instance)) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }
        return chain.proceed(request)
    }
}
