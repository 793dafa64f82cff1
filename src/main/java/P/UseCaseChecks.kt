/*
 * Reads the use case's video-capture field, which subclasses cannot override.
 */
package P

import E.UseCase

object UseCaseChecks {
    /** True for a video capture. */
    @JvmStatic
    fun isVideoCapture(useCase: UseCase) = useCase.isVideoCapture
}
