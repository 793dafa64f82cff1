/*
 * Writes a debug-level line to the Android log under the given tag.
 */
package m7

import android.util.Log

object FlashLogger {
    @JvmStatic
    fun log(tag: String, message: String) = Log.d(tag, message)
}
