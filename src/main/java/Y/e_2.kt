package Y

import E.Q0_2

/** The stream sharing use case. */
open class e_2(isVideoCapture: Boolean = false) : Q0_2(isVideoCapture)
