/*
 * Wraps the InputStream that ExifData reads its tags from.
 */
package O0

import java.io.InputStream

class StreamSource(val stream: InputStream)
