/*
 * Runs one of three actions chosen by an integer kind: restarting the app with an intent held in a
 * Ref, delivering a map snapshot through the renderer, or changing a camera control's flag and
 * registering a fresh result listener. Each branch casts the two Any arguments to its own types,
 * so every kind must be paired with matching arguments.
 */
package app.restart

import E.OperationCanceledException
import android.app.Activity
import android.content.Intent
import android.util.Log
import com.mapbox.maps.MapView
import com.mapbox.maps.renderer.MapboxRenderer
import kotlin.jvm.internal.Ref
import n0.ResultCallback
import x.CameraFlagControl
import x.FlagResultListener

/** Runs one of several actions, selected by [kind], on its two arguments and [flag]. */
class ActionRunnable(
    private val kind: Int,
    private val first: Any,
    private val second: Any,
    private val flag: Boolean,
) : Runnable {

    /**
     * Any kind other than 0 or 1 selects the camera branch; this constructor fixes it at 2 and
     * puts the arguments in the order that branch casts them.
     */
    constructor(control: CameraFlagControl, flag: Boolean, resultCallback: ResultCallback) :
        this(2, control, resultCallback, flag)

    override fun run() {
        when (kind) {
            0 -> {
                val intentRef = first as Ref.ObjectRef<Intent>
                val activity = second as Activity
                try {
                    intentRef.element.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intentRef.element)
                    // True ends the whole process after starting the intent; false only finishes
                    // the affinity's activities and leaves the process running.
                    if (flag) {
                        Runtime.getRuntime().exit(0)
                    } else {
                        activity.finishAffinity()
                    }
                } catch (e: Exception) {
                    // Failures are logged and swallowed, so run still returns normally.
                    Log.e("RestartPlugin", "Restart failed: ${e.message}", e)
                }
            }

            1 -> {
                MapboxRenderer.deliverSnapshot(first as MapView.OnSnapshotReady, second as MapboxRenderer, flag)
            }

            else -> {
                val control = first as CameraFlagControl
                val resultCallback = second as ResultCallback
                // The old listener is detached before the flag changes, and neither branch below
                // re-adds it.
                control.controller.removeListener(control.resultListener)
                control.flag = flag
                if (control.isActive) {
                    val controller = control.controller
                    val sessionId = controller.updateSessionConfig()
                    val cameraCallback = FlagResultListener(control, sessionId, resultCallback)
                    control.resultListener = cameraCallback
                    controller.addListener(cameraCallback)
                } else {
                    // The flag stays stored, but no listener is registered and the callback fails
                    // at once.
                    resultCallback.setException(OperationCanceledException("Camera is not active."))
                }
            }
        }
    }
}
