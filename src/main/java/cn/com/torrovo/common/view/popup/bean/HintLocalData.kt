package cn.com.torrovo.common.view.popup.bean

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

/**
 * One row of a local hint list: a title, its text and an optional picture (a drawable or a
 * drawable resource id). Some callers name the text desc; it is the same text as content.
 */
@Keep
class HintLocalData(
    val title: String? = null,
    content: String? = null,
    val icon: Drawable? = null,
    desc: String? = null,
    val imgRes: Int = 0,
) {
    /** A row with its text only and no title. */
    constructor(content: String?) : this(null, content)

    val content: String? = content ?: desc

    val desc: String?
        get() = content
}
