/*
 * Keeps capture-result listeners and a session counter; each reported result is offered to every
 * listener, and the listeners that answer true are dropped.
 */
package x

/** The camera's controller: it pushes session configs and hands the camera's capture results to its listeners. */
class CameraController {
    private val listeners = ArrayList<ResultListener>()
    /**
     * Starts at 0, so the first updateSessionConfig returns 1.
     */
    private var sessionId = 0L

    /** Adds a listener. */
    fun addListener(listener: ResultListener) {
        listeners.add(listener)
    }

    /** Removes a listener. */
    fun removeListener(listener: ResultListener?) {
        listeners.remove(listener)
    }

    /** Pushes the session config and returns its id. */
    fun updateSessionConfig() = ++sessionId

    /** The camera reports a result of session [sessionId] that shows [flag]; a listener that is done is removed. */
    fun onCaptureResult(sessionId: Long, flag: Boolean) {
        // filter first builds a separate list, so every listener hears the result once before any
        // removal, and nothing is removed mid-iteration.
        listeners.removeAll(listeners.filter { it.onCaptureResult(sessionId, flag) })
    }

    fun interface ResultListener {
        /** Returns true when the listener is done. */
        fun onCaptureResult(sessionId: Long, flag: Boolean): Boolean
    }
}
