/*
 * Parses the Exif tags from the source's stream when constructed.
 */
package M

import O0.StreamSource
import android.media.ExifInterface

/** The Exif of a JPEG; reading fails with IOException. */
class ExifData(source: StreamSource) {
    val exif = ExifInterface(source.stream)
}
