package camera.usecase

import E.UseCase
import E.ImageCapture
import E.Preview
import P.UseCaseChecks
import Y.StreamSharing

fun UseCase.toUseCaseType(): UseCaseType {
    return when (this) {
        is Preview -> UseCaseType.PREVIEW
        is ImageCapture -> UseCaseType.IMAGE_CAPTURE
        else -> {
            when {
                // This check runs before the StreamSharing type test, so a value matching both
                // maps to VIDEO_CAPTURE.
                UseCaseChecks.isVideoCapture(this) -> UseCaseType.VIDEO_CAPTURE
                this is StreamSharing -> UseCaseType.STREAM_SHARING
                else -> UseCaseType.UNDEFINED
            }
        }
    }
}

enum class UseCaseType { PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, STREAM_SHARING, UNDEFINED }
