// Stand-in for Anko Commons (org.jetbrains.anko): the view property setters, find, margin,
// doAsync/uiThread and AnkoLogger/info that the app imports. The view properties are write-only.
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private const val WRITE_ONLY = "This property can only be set"

private fun writeOnly(): Nothing = throw UnsupportedOperationException(WRITE_ONLY)

var View.backgroundColor: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setBackgroundColor(value)

var View.backgroundDrawable: Drawable?
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) {
        background = value
    }

var View.backgroundResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setBackgroundResource(value)

var CompoundButton.buttonDrawableResource: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setButtonDrawable(value)

var TextView.textColor: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) = setTextColor(value)

/** Sets all four margins (start and end as well) to the same value. */
var ViewGroup.MarginLayoutParams.margin: Int
    @Deprecated(WRITE_ONLY, level = DeprecationLevel.ERROR) get() = writeOnly()
    set(value) {
        setMargins(value, value, value, value)
        marginStart = value
        marginEnd = value
    }

fun <T : View> View.find(id: Int): T = findViewById(id)

/** What a doAsync task sees: a weak reference to the receiver doAsync was called on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

/** Runs the task on a background thread; a failure is logged and kept in the returned Future. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    // Anko's doAsync also takes an exception handler and completes the Future with Unit after it
    // runs; this one takes none and rethrows, so Future.get throws an ExecutionException.
    return asyncExecutor.submit(Callable {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.e("doAsync", "background task failed", e)
            throw e
        }
    })
}

/**
 * Runs f with the receiver on the main thread (at once when already there). Returns false, and
 * runs nothing, when the receiver is gone.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val receiver = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(receiver)
    } else {
        Handler(Looper.getMainLooper()).post { f(receiver) }
    }
    return true
}

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName
}

fun AnkoLogger.info(message: Any?) {
    // Anko's info also takes an optional Throwable and logs only when Log.isLoggable allows the
    // tag at INFO level; this one always logs.
    Log.i(loggerTag, message.toString())
}
