/*
 * Builds the platform InputContentInfo once, at construction, from the content URI, description
 * and link URI.
 */
package D0

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** The platform's content-URI info. */
class ContentUriInfo(contentUri: Uri, description: ClipDescription, linkUri: Uri) {
    val info = InputContentInfo(contentUri, description, linkUri)
}
