/*
 * Share-edit option pairing a nullable title with a mutable selection flag.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

@Keep
data class ShareEditData(
    var isSelect: Boolean = false,
    val title: String? = null,
) {

    /**
     * Title values for the options; title is a nullable String, so these are not enforced.
     */
    companion object {
        const val TYPE_ACCOUNT_NO = "Account_No"
        const val TYPE_USERNAME = "Username"
        const val TYPE_WATERMARK = "Watermark"


    }

    /**
     * Returns a new instance built from the current fields, so changing isSelect on the copy
     * leaves the original unchanged.
     */
    fun deepCopy(): ShareEditData {
        return ShareEditData(isSelect, title)
    }
}
