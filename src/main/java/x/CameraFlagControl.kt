/*
 * Shared mutable state: FlagResultListener reads flag from here on each result, so changing flag
 * changes which result completes it.
 */
package x

/**
 * A camera control: its [controller], current [resultListener], [flag], and whether the camera is
 * active ([isActive]).
 */
class CameraFlagControl(@JvmField val controller: CameraController) {
    @JvmField var resultListener: CameraController.ResultListener? = null
    @JvmField var flag = false
    @JvmField var isActive = false
}
