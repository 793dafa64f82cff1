package E

import java.util.concurrent.atomic.AtomicReference

/** A camera use case; [isVideoCapture] tells a video capture. */
open class Q0_2(@JvmField val isVideoCapture: Boolean = false)

/** The preview use case. */
class y0_2 : Q0_2()

/** The image capture use case; [pendingRotation] is also the lock of its rotation. */
class ImageCapture(private var targetRotation: Int) : Q0_2() {
    val pendingRotation = AtomicReference<Int?>()

    fun getTargetRotation() = targetRotation

    fun applyRotation(rotation: Int) {
        targetRotation = rotation
    }
}
