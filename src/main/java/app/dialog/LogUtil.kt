/*
 * Sends debug messages to logcat under the fixed tag Interviewer.
 */
package app.dialog

import android.util.Log

/** Debug logging. */
object LogUtil {
    fun log(msg: String) {
        Log.d("Interviewer", msg)
    }
}
