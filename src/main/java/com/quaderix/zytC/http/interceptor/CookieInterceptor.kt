/*
 * Stores cookies per exact host in a map that every instance shares. It adds them to outgoing
 * requests as one Cookie header and records each Set-Cookie header of the response.
 */
package com.quaderix.zytC.http.interceptor

import java.util.concurrent.ConcurrentHashMap
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the cookies a host sets (name=value, for this process) and sends them back to it.
 */
class CookieInterceptor : Interceptor {
    companion object {
        private val cookies = ConcurrentHashMap<String, MutableMap<String, String>>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val host = chain.request().url.host
        val builder = chain.request().newBuilder()
        cookies[host]?.takeIf { it.isNotEmpty() }?.let { stored ->
            builder.header("Cookie", stored.entries.joinToString("; ") { "${it.key}=${it.value}" })
        }
        val response = chain.proceed(builder.build())
        response.headers("Set-Cookie").forEach { header ->
            val pair = header.substringBefore(';').split('=', limit = 2)
            if (pair.size == 2 && pair[0].isNotBlank()) {
                cookies.getOrPut(host) { ConcurrentHashMap() }[pair[0].trim()] = pair[1].trim()
            }
        }
        return response
    }
}
