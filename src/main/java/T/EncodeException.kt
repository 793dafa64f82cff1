/*
 * An encoding failure; JpegEncoder passes the original exception as its cause.
 */
package T

class EncodeException(message: String, cause: Throwable? = null) : Exception(message, cause)
