// Stand-in for a CameraX quirk (the served CameraX lacks the members called): it holds the camera's
// characteristics.
package androidx.camera.camera2.internal.compat.quirk

import android.hardware.camera2.CameraCharacteristics

/**
 * Implements no Quirk interface, unlike the CameraX class.
 */
class TorchFlashRequiredFor3aUpdateQuirk(@JvmField val cameraCharacteristics: CameraCharacteristics)
