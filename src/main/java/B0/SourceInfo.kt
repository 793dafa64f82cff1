/*
 * A read-only view of a content payload: its source, clip, flags and an optional platform
 * ContentInfo.
 */
package B0

import android.content.ClipData
import android.view.ContentInfo

/** What a content payload holds. */
interface SourceInfo {
    fun getSource(): Int
    fun getClip(): ClipData
    fun getFlags(): Int
    fun getContentInfo(): ContentInfo?
}
