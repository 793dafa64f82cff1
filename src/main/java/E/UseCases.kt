/*
 * The base use case carries a final video-capture flag; ImageCapture adds a target rotation and an
 * atomic pending rotation, which is null when no rotation is waiting.
 */
package E

import java.util.concurrent.atomic.AtomicReference

/** A camera use case; [isVideoCapture] tells a video capture. */
open class UseCase(@JvmField val isVideoCapture: Boolean = false)

/** The preview use case. */
class Preview : UseCase()

/** The image capture use case; [pendingRotation] is also the lock of its rotation. */
class ImageCapture(private var targetRotation: Int) : UseCase() {
    val pendingRotation = AtomicReference<Int?>()

    fun getTargetRotation() = targetRotation

    fun applyRotation(rotation: Int) {
        targetRotation = rotation
    }
}
