/*
 * Holds an image's size and planes; close swaps the planes for an empty array and sets isClosed,
 * so calling close again changes nothing.
 */
package E

import java.nio.ByteBuffer

/** A camera image; [close] releases its planes. */
class ImageProxy(val width: Int, val height: Int, planes: Array<Plane>) {
    var planes = planes
        private set
    var isClosed = false
        private set

    fun close() {
        planes = emptyArray()
        isClosed = true
    }

    class Plane(val buffer: ByteBuffer, val rowStride: Int = 0, val pixelStride: Int = 1)
}
