package d3

import android.content.ClipDescription
import android.net.Uri

/** Content-URI info before SDK 25, which lacks the platform's. */
class LegacyContentUriInfo(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri, kind: Int)
