package x

import n0.ResultCallback

/** Completes [resultCallback] once a result at or past [sessionId] shows the control's flag. */
class m0_2(private val control: t0_2, private val sessionId: Long, private val resultCallback: ResultCallback) :
    CameraController.ResultListener {
    override fun onCaptureResult(sessionId: Long, flag: Boolean): Boolean {
        if (sessionId < this.sessionId || flag != control.v) return false
        resultCallback.set(null)
        return true
    }
}
