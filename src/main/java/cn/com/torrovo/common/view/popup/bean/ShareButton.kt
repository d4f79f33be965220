/*
 * Immutable share action button made of a type string, an icon int and a title.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

@Keep
data class ShareButton(
    val type: String,
    val icon: Int,
    val title: String,
) {
    /**
     * Predefined values for type; since type is a plain String, the constructor also accepts any
     * other value.
     */
    companion object {

        const val TYPE_COPY_LINK = "copy_link"
        const val TYPE_FACEBOOK = "facebook"
        const val TYPE_SAVE = "save"
        const val TYPE_MORE = "more"
        const val TYPE_EDIT = "type_edit"
    }
}
