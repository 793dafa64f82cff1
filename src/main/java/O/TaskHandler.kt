/*
 * Receives either a task's value or the Throwable that ended it.
 */
package O

/** Hears how a task ended. */
interface TaskHandler<V> {
    fun onSuccess(v: V)
    fun onFailure(t: Throwable)
}
