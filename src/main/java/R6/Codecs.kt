/*
 * Two fixed codec values, each created once and shared by every channel built with them.
 */
package R6

/** The codecs channels are built with; the engine's stand-in passes values as they are. */
object MethodCodecs {
    @JvmField val standard: Any = "StandardMethodCodec"
}

object BinaryCodecs {
    @JvmField val binary: Any = "BinaryCodec"
}
