// Stand-in for Anko's fragment intents (org.jetbrains.anko.support.v4), on androidx fragments:
// makeCall starts an ACTION_CALL intent for the number (the app asks for CALL_PHONE first).
package org.jetbrains.anko.support.v4

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/** Returns whether the call intent was started. */
fun Fragment.makeCall(number: String): Boolean {
    val activity = activity ?: return false
    // Anko catches any Exception here and returns false; this stub catches only these two.
    return try {
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
        true
    } catch (e: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        false
    }
}
