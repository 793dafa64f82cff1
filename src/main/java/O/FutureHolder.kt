/*
 * Starts empty; a null result means no callback has been stored yet.
 */
package O

import n0.ResultCallback

/** A future and the callback that completes it, set once. */
class FutureHolder {
    var result: ResultCallback? = null
}
