/*
 * Lazily creates one shared HttpManager whose apiService is a Retrofit ApiService built on first
 * access. create wires the converters and the RxJava2 call adapter onto a client from
 * provideOKHttpClient, which adds header, cache, cookie and logging interceptors and a disk cache.
 */
package com.quaderix.zytC.http

import com.quaderix.zytC.MyApp
import com.quaderix.zytC.http.interceptor.CacheInterceptor
import com.quaderix.zytC.http.interceptor.CookieInterceptor
import com.quaderix.zytC.http.interceptor.HeaderInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class HttpManager private constructor() {
    companion object{
        /**
         * Renames the property getter for Java, because its default name getInstance would clash
         * with the explicit getInstance function below.
         */
        @get:JvmName("instanceValue")
        val instance: HttpManager by lazy { HttpManager() }

        fun getInstance(): HttpManager = instance
    }

    internal val apiService :ApiService by lazy {
        create(ApiService::class.java)
    }

    /**
     * The base URL comes from the api.base.url system property when it is set, otherwise
     * ApiService.BASE_URL; each call builds a new OkHttpClient.
     */
    private fun <T> create(service:Class<T>,baseUrl:String = System.getProperty("api.base.url", ApiService.BASE_URL)):T{
        // Retrofit tries converters in the order they are added, so scalars handles String and
        // primitive bodies before Gson, which accepts any type, takes the rest.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(provideOKHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service)
    }

    private fun provideOKHttpClient():OkHttpClient {
        //配置缓存目录和大小
        val interceptor = HttpLoggingInterceptor(MyLog())
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        val cacheFile = File(MyApp.instance.cacheDir,"udb-zyt")
        // 50L * 1024 * 1024 = 52,428,800 bytes, stored under cacheDir/udb-zyt.
        val cache = Cache(cacheFile,50L * 1024 * 1024)
        // Application interceptors run in the order they are added, so headers are set before the
        // cache, cookie and logging interceptors see the request.
        return OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)//错误重连,
                .addInterceptor(HeaderInterceptor())//header的拦截
                .addInterceptor(CacheInterceptor())
                .addInterceptor(CookieInterceptor())
                .addInterceptor(interceptor)//记录日志
                .cache(cache)//缓存
                .build()
    }
    /**
     * 网络日志输出
     */
    private class MyLog : HttpLoggingInterceptor.Logger,AnkoLogger {
        override fun log(message : String) {
            info(message)
        }
    }
}
