package x

import android.hardware.camera2.CameraCharacteristics

object CameraUtil {
    /** The auto-exposure [mode] when the characteristics list it, else ON, else OFF. */
    @JvmStatic
    fun readInt(characteristics: CameraCharacteristics, mode: Int): Int {
        val modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES) ?: return 0
        return if (mode in modes) mode else if (1 in modes) 1 else 0
    }
}
