/*
 * Keeps only the first outcome: once set or setException has run, isDone is true and later calls
 * return false and change nothing.
 */
package n0

/** Completes a future once, with a value or a failure. */
class ResultCallback {
    var isDone = false
        private set
    var value: Any? = null
        private set
    var failure: Throwable? = null
        private set

    fun set(value: Any?) = complete { this.value = value }

    /** Fails the future. */
    fun setException(t: Throwable) = complete { failure = t }

    /**
     * Example: set(1) then setException(e) returns true, then false, leaving value 1 and failure
     * null.
     */
    private inline fun complete(store: () -> Unit): Boolean {
        if (isDone) return false
        store()
        isDone = true
        return true
    }
}
