package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Copies text to the clipboard (with a toast that confirms it) and marks a search key inside a
 * text.
 */
object ClipboardUtils {

    /** Puts [text] on the clipboard and shows [toast]; empty text copies nothing. */
    @JvmStatic
    @JvmOverloads
    fun copy(text: CharSequence?, toast: String? = null) {
        if (text.isNullOrEmpty()) return
        val context = AppContextProvider.getContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
        ToastUtils.showToast(toast)
    }

    /** [text] with every occurrence of [key] (ignoring case) drawn in [color]. */
    @JvmStatic
    fun highlight(text: String?, key: String?, color: Int): CharSequence {
        val source = text ?: return ""
        if (key.isNullOrEmpty()) return source
        val spannable = SpannableString(source)
        var start = source.indexOf(key, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = source.indexOf(key, start + key.length, ignoreCase = true)
        }
        return spannable
    }
}
