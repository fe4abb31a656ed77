/*
 * main only drives JUnitCore over AppSession, whose single test does the work inside Robolectric's
 * environment. The exit code is 0 only when that test passes, and any failure's trace is printed
 * first.
 */
package com.quaderix.zytC

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app outside `mvn test`: `mvn -q test-compile exec:exec@run-app`.
 * Starts the stand-in API server, points the app at it, launches the manifest's launcher activity,
 * lets SplashActivity's 2 s pass, prints what the next screen shows and writes a screenshot.
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/**
 * NATIVE graphics mode makes draw() produce real pixels for the screenshot. The qualifiers fix a
 * 360x640dp screen at xhdpi, which is 720x1280 pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppSession {
    @Test
    fun run() {
        val server = StubServer.start(0)
        // Set before any activity is built, so the app's first request already goes to the server.
        System.setProperty("api.base.url", server.baseUrl())
        println("== stand-in API server: ${server.baseUrl()}")
        val splash = Robolectric.buildActivity(launcherActivity()).setup().get()
        // 2100 ms of virtual time covers the splash's 2 s with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // The splash must have started an activity by now. Otherwise next is null and the run
        // fails on next.component.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        // the screen's requests to the stand-in server answer on other threads
        repeat(60) {
            // 60 rounds of 50 ms virtual plus 50 ms real time give background responses about 3 s
            // to arrive and give their main-thread callbacks a chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        val root = screen.window.decorView
        println("== ${screen.javaClass.simpleName} is showing:")
        dump(root, "  ")
        val out = File(System.getProperty("app.screenshot", "target/app-screen.png"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
        server.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun launcherActivity(): Class<Activity> {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Class.forName(intent.component!!.className) as Class<Activity>
    }

    private fun dump(v: View, indent: String) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        // Any TextView subclass with text is printed, buttons included, all at the same indent
        // whatever its depth.
        if (v is TextView && v.text.isNotEmpty()) println("$indent${v.javaClass.simpleName}: \"${v.text}\"")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), indent)
    }
}
