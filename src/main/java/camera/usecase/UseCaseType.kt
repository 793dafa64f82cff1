package camera.usecase

import E.Q0_2
import E.ImageCapture
import E.y0_2
import P.f_2
import Y.e_2

fun Q0_2.toUseCaseType(): UseCaseType {
    return when (this) {
        is y0_2 -> UseCaseType.PREVIEW
        is ImageCapture -> UseCaseType.IMAGE_CAPTURE
        else -> {
            when {
                // This check runs before the e_2 type test, so a value matching both maps to
                // VIDEO_CAPTURE.
                f_2.z(this) -> UseCaseType.VIDEO_CAPTURE
                this is e_2 -> UseCaseType.STREAM_SHARING
                else -> UseCaseType.UNDEFINED
            }
        }
    }
}

enum class UseCaseType { PREVIEW, IMAGE_CAPTURE, VIDEO_CAPTURE, STREAM_SHARING, UNDEFINED }
