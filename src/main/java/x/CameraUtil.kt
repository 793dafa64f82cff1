/*
 * Picks an auto-exposure mode that the camera lists, falling back to ON and then to OFF.
 */
package x

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata

object CameraUtil {
    /** The auto-exposure [mode] when the characteristics list it, else ON, else OFF. */
    @JvmStatic
    fun getSupportedAeMode(characteristics: CameraCharacteristics, mode: Int): Int {
        // With no listed modes the answer is OFF, even when ON was asked for.
        val modes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)
            ?: return CameraMetadata.CONTROL_AE_MODE_OFF
        return when {
            mode in modes -> mode
            // Example: a requested mode missing from a list that holds ON yields ON.
            CameraMetadata.CONTROL_AE_MODE_ON in modes -> CameraMetadata.CONTROL_AE_MODE_ON
            else -> CameraMetadata.CONTROL_AE_MODE_OFF
        }
    }
}
