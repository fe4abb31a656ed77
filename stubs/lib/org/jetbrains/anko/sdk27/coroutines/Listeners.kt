// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines): onClick runs
// its suspending handler in a coroutine on the main thread for each click.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Anko's onClick also takes the coroutine context to run in.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v ->
        CoroutineScope(Dispatchers.Main).launch { handler(v) }
    }
}
