package U

import M.ExifData
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size

/** A captured frame: [source] is the ImageProxy going in, the JPEG bytes coming out. */
class ImageFrame(
    val source: Any,
    val exif: ExifData?,
    val format: Int,
    val size: Size,
    val crop: Rect,
    val rotation: Int,
    val matrix: Matrix,
    val metadata: Any?,
)
