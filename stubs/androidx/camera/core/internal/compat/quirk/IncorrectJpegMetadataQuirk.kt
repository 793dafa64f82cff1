// Stand-in for a CameraX quirk (the served CameraX lacks the members called): padding between a
// JPEG's Exif and its image data.
package androidx.camera.core.internal.compat.quirk

/**
 * Implements no Quirk interface, unlike the CameraX class.
 */
class IncorrectJpegMetadataQuirk
