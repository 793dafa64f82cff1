package Y

import E.UseCase

/** The stream sharing use case. */
open class StreamSharing(isVideoCapture: Boolean = false) : UseCase(isVideoCapture)
