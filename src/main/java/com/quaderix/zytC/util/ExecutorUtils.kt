/*
 * Shared executors give disk work one serial thread and network work five pooled threads, and
 * main_thread posts a runnable to the main looper after an optional delay.
 */
package com.quaderix.zytC.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorUtils {

    val DISK_IO: ExecutorService = Executors.newSingleThreadExecutor()
    val NETWORK_IO: ExecutorService = Executors.newFixedThreadPool(5)

    fun main_thread(runnable: Runnable, delay: Long = 0) {
        Handler(Looper.getMainLooper()).postDelayed(runnable, delay)
    }
}
