/*
 * Gives tests one StubServer per run and lets them wait on app work that mixes main-looper tasks
 * with real background threads. Sessions are planted the way the app stores them after a login,
 * using tokens registered directly in the server's store. Network loss is simulated through the
 * ConnectivityManager shadow.
 */
package com.quaderix.zytC

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.google.gson.JsonParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/** The stand-in API server of this test run; the app is pointed at it before its first request. */
object TestServer {
    val server: StubServer by lazy {
        // The property is set inside the initializer, so touching server once before any screen
        // starts is enough to point the app at it.
        StubServer.start(0).also { System.setProperty("api.base.url", it.baseUrl()) }
    }
}

/** Runs the main looper for [ms] of virtual time. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets the main looper and the app's background requests run until [done] holds (5 s at most). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        // idle() runs only tasks already due. The virtual clock does not advance, so postDelayed
        // work never fires inside this loop.
        idle()
        if (done()) return
        // The real sleep gives background threads time to finish and post back to the main looper.
        Thread.sleep(20)
    }
    throw AssertionError("condition not met in 5 s")
}

/** Runs [block] off the main thread, as Room wants its queries to run, and returns its result. */
fun <T> offMain(block: () -> T): T = run {
    val worker = java.util.concurrent.Executors.newSingleThreadExecutor()
    // Each call gets a fresh single thread, shut down afterwards. An exception thrown by block
    // reaches the caller wrapped in an ExecutionException.
    try { worker.submit(block).get() } finally { worker.shutdown() }
}

/**
 * Stores a session of the seeded user [mobile] the way the app keeps one after a login (SharedPreferences
 * "sp_key": the token and the user's info as the server answers user/info); returns the user's id.
 */
fun loginAs(mobile: String): Int {
    val server = TestServer.server
    val store = server.store()
    // Locked on the store, which the server's threads also use. The token "test-token-" plus the
    // id maps to that id, so user 1001 gets test-token-1001.
    val id = synchronized(store) { store.userByMobile(mobile).id.also { store.tokens["test-token-$it"] = it } }
    val connection = java.net.URL(server.baseUrl() + "api/v1/user/info").openConnection()
    connection.setRequestProperty("token", "test-token-$id")
    // The stored user info is the data object of a real user/info response, so it has the shape
    // the server gives.
    val user = JsonParser.parseString(connection.getInputStream().reader().readText()).asJsonObject["data"].toString()
    // commit writes synchronously, so the session is saved before the next screen reads it.
    RuntimeEnvironment.getApplication().getSharedPreferences("sp_key", 0).edit()
        .putString("sp_key_token", "test-token-$id").putString("sp_key_user_info", user).commit()
    return id
}

/** Adds a fresh plain user with [integral] points to the stand-in server's store and logs it in like [loginAs]; returns its id. */
fun loginAsNewUser(integral: Double = 0.0): Int {
    val store = TestServer.server.store()
    val mobile = synchronized(store) {
        // The mobile is "137" followed by nextUserId padded to eight digits: 42 gives 13700000042.
        stubserver.Store.User().apply { mobile = "137%08d".format(store.nextUserId); nickname = "新用户"; this.integral = integral }
            .also { store.addUser(it) }.mobile
    }
    return loginAs(mobile)
}

/** Runs [block] with no active network: launchJob then answers NO_NETWORK and sends no request. */
fun offline(block: () -> Unit) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    // The previous network info is restored even when block throws.
    try { block() } finally { shadowOf(connectivity).setActiveNetworkInfo(network) }
}
