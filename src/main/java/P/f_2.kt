package P

import E.Q0_2

object f_2 {
    /** True for a video capture. */
    @JvmStatic
    fun z(useCase: Q0_2) = useCase.isVideoCapture
}
