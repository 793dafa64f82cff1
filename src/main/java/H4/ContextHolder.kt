/*
 * Returns the same Context it was built with on every get.
 */
package H4

import android.content.Context
import h7.Provider

/** Provides [context]. */
class ContextHolder(@JvmField val context: Context) : Provider<Context> {
    override fun get() = context
}
