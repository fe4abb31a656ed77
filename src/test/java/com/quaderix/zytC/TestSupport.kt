package com.quaderix.zytC

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The stand-in API server of this test run; the app is pointed at it before its first request. */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("api.base.url", it.baseUrl()) }
    }
}

/** Runs the main looper for [ms] of virtual time. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets the main looper and the app's background requests run until [done] holds (5 s at most). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in 5 s")
}

/** Runs [block] off the main thread, as Room wants its queries to run, and returns its result. */
fun <T> offMain(block: () -> T): T = run {
    val worker = java.util.concurrent.Executors.newSingleThreadExecutor()
    try { worker.submit(block).get() } finally { worker.shutdown() }
}
