// Stand-in for a CameraX quirk (the served CameraX lacks the members called): devices whose JPEG
// buffers are padded past the image's end.
package androidx.camera.core.internal.compat.quirk

import android.os.Build
import java.util.Locale

/**
 * Implements no Quirk interface, unlike the CameraX class.
 */
class LargeJpegImageQuirk {
    companion object {
        /** Samsung models, in upper case, that pad their JPEGs. */
        @JvmField
        val SAMSUNG_MODELS: Set<String> = setOf("SM-A520F", "SM-A520K", "SM-G920F", "SM-G930F")

        private val VIVO_MODELS = setOf("VIVO 1805", "VIVO 1816")

        /** The quirk's own device check. */
        @JvmStatic
        fun load(): Boolean =
            "Samsung".equals(Build.BRAND, ignoreCase = true) && Build.MODEL.uppercase(Locale.US) in SAMSUNG_MODELS ||
            "vivo".equals(Build.BRAND, ignoreCase = true) && Build.MODEL.uppercase(Locale.US) in VIVO_MODELS
    }
}
