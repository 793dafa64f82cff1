package x

/** A camera control: its controller [a], current result listener [w_3], flag [v], and whether the camera is active [d]. */
class t0_2(@JvmField val a: CameraController) {
    @JvmField var w_3: CameraController.ResultListener? = null
    @JvmField var v = false
    @JvmField var d = false
}
