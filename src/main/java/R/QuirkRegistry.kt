/*
 * Builds a new CameraQuirks on every read, so LargeJpegImageQuirk.load() is checked against the
 * current Build each time.
 */
package R

import K.CameraQuirks
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk

object QuirkRegistry {
    /** The quirks this device (Build) has. */
    val quirks get() = CameraQuirks(if (LargeJpegImageQuirk.load()) listOf(LargeJpegImageQuirk()) else emptyList())
}
