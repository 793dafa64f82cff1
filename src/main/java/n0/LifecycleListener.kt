/*
 * Hears resume events and takes the ResultCallback that completes a future.
 */
package n0

interface LifecycleListener {
    fun onResume()
    fun setFutureResult(result: ResultCallback): Any
}
