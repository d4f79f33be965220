package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Keeps a password field to the characters a password may hold: printable ASCII letters, digits and
 * symbols. Spaces, other whitespace and non-ASCII characters (such as emoji or CJK) are dropped.
 */
class CharacterFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (c in '!'..'~') kept.append(c)
        }
        // null keeps the input as typed
        return if (kept.length == end - start) null else kept
    }
}
