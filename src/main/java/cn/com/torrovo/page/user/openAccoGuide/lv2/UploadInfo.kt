/*
 * Holds one upload's image references and file type, all nullable, and @Keep stops shrinking from
 * removing or renaming them.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv2

import androidx.annotation.Keep

@Keep
data class UploadInfo(
    val imgFile: String? = null,
    val imgFileoos: String? = null,
    val fileType: String? = null,
)
