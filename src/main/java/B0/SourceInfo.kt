package B0

import android.content.ClipData
import android.view.ContentInfo

/** What a content payload holds. */
interface SourceInfo {
    fun getSource2(): Int
    fun getClip2(): ClipData
    fun getFlags2(): Int
    fun getContentInfo(): ContentInfo?
}
