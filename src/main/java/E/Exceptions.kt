/*
 * A capture failure that carries a numeric code and a cause, plus a cancellation exception.
 */
package E

class ImageCaptureException(val code: Int, message: String, cause: Throwable?) : Exception(message, cause)

/** The operation was cancelled. */
class OperationCanceledException(message: String) : Exception(message)
