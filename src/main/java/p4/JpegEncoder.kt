/*
 * Turns a YUV 4:2:0 image's crop into RGB pixels, compresses them through a Bitmap, and writes the
 * JPEG to a temp file so ExifInterface can set the orientation before the bytes are read back; any
 * exception becomes an EncodeException, and the file is deleted on every path.
 */
package p4

import E.ImageProxy
import T.EncodeException
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

object JpegEncoder {
    /** The YUV_420_888 [image]'s [crop] as JPEG at [quality], with [rotation] as its Exif orientation. */
    @JvmStatic
    fun encode(image: ImageProxy, crop: Rect, quality: Int, rotation: Int): ByteArray {
        val file = File.createTempFile("capture", ".jpg")
        try {
            // Fewer than three planes throws here, inside the try, and so surfaces as
            // EncodeException.
            val (y, u, v) = image.planes
            // Index i runs row by row: in a crop 4 wide at (2, 1), i = 5 reads row 2, column 3.
            val pixels = IntArray(crop.width() * crop.height()) { i ->
                val row = crop.top + i / crop.width()
                val col = crop.left + i % crop.width()
                val luma = y.sample(row, col)
                val cb = u.sample(row / 2, col / 2) - 128
                val cr = v.sample(row / 2, col / 2) - 128
                // Example: luma 50, cb -38 and cr 28 give R 89, G 43 and B clamp(-17.3) = 0.
                Color.rgb(clamp(luma + 1.402 * cr), clamp(luma - 0.344 * cb - 0.714 * cr), clamp(luma + 1.772 * cb))
            }
            val bitmap = Bitmap.createBitmap(pixels, crop.width(), crop.height(), Bitmap.Config.ARGB_8888)
            val out = ByteArrayOutputStream()
            check(bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) { "JPEG compression failed" }
            file.writeBytes(out.toByteArray())
            ExifInterface(file.path).apply {
                setAttribute(ExifInterface.TAG_ORIENTATION, orientation(rotation).toString())
                saveAttributes()
            }
            return file.readBytes()
        } catch (e: Exception) {
            throw EncodeException("Failed to encode the image", e)
        } finally {
            file.delete()
        }
    }

    private fun ImageProxy.Plane.sample(row: Int, col: Int) = buffer.get(row * rowStride + col * pixelStride).toInt() and 0xff

    private fun clamp(value: Double) = value.toInt().coerceIn(0, 255)

    /**
     * Only exactly 90, 180 and 270 rotate; any other value, such as 360, gives normal.
     */
    private fun orientation(rotation: Int) = when (rotation) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
}
