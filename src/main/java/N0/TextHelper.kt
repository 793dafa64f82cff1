/*
 * Holds a single TextView reference, exposed as it is.
 */
package N0

import android.widget.TextView

class TextHelper(val textView: TextView)
