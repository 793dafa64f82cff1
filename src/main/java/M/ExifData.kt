package M

import O0.StreamSource
import android.graphics.RectF
import android.media.ExifInterface

/** The Exif of a JPEG; reading fails with IOException. */
class ExifData(source: StreamSource) {
    val exif = ExifInterface(source.stream)
}

object Rects {
    val normalizedRect get() = RectF(0f, 0f, 1f, 1f)
}
