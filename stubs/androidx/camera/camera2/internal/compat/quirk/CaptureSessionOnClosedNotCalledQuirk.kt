// Stand-in for a CameraX quirk (the served CameraX lacks the members called).
package androidx.camera.camera2.internal.compat.quirk

/**
 * Implements no Quirk interface, unlike the CameraX class.
 */
class CaptureSessionOnClosedNotCalledQuirk
