/*
 * Throws IllegalStateException with the given message when ok is false; otherwise does nothing.
 */
package A0

object Checks {
    @JvmStatic
    fun ensure(message: String, ok: Boolean) = check(ok) { message }
}
