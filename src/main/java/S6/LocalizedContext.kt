/*
 * Wraps a Context; toLocale swaps underscores for hyphens because Locale.forLanguageTag reads only
 * hyphen-separated tags.
 */
package S6

import android.content.Context
import java.util.Locale

class LocalizedContext(val context: Context) {
    companion object {
        /** "zh", "zh_CN" or "zh-CN" to its Locale. */
        @JvmStatic
        fun toLocale(tag: String): Locale = Locale.forLanguageTag(tag.replace('_', '-'))
    }
}
