/*
 * Listens on a CameraController and returns true, so that it is removed, once it has completed its
 * ResultCallback.
 */
package x

import n0.ResultCallback

/** Completes [resultCallback] once a result at or past [sessionId] shows the control's flag. */
class FlagResultListener(private val control: CameraFlagControl, private val sessionId: Long, private val resultCallback: ResultCallback) :
    CameraController.ResultListener {
    override fun onCaptureResult(sessionId: Long, flag: Boolean): Boolean {
        // With sessionId 1 and control.flag true, (0, true) and (1, false) return false and (1,
        // true) completes; control.flag is read on each result.
        if (sessionId < this.sessionId || flag != control.flag) return false
        resultCallback.set(null)
        return true
    }
}
