/*
 * Adds Accept and Accept-Language to each request. header() replaces any value already set, and
 * ApiService.language is read per request, so a language change applies from the next call.
 */
package com.quaderix.zytC.http.interceptor

import com.quaderix.zytC.http.ApiService
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Headers every request carries: JSON answers and the app's current content language.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("Accept-Language", ApiService.language)
            .build()
        return chain.proceed(request)
    }
}
