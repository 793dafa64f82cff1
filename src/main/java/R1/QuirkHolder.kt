/*
 * Looks up the IncorrectJpegMetadataQuirk once, at construction; null when absent.
 */
package R1

import K.CameraQuirks
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk

class QuirkHolder(quirks: CameraQuirks) {
    val quirk = quirks.get(IncorrectJpegMetadataQuirk::class.java)
}
