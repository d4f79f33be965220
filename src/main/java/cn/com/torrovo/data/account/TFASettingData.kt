/*
 * Carries obj as a nullable string and declares a separate nested Obj type.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class TFASettingData(
    val obj: String?
) {
    /**
     * Every Obj field defaults to an empty string rather than null.
     */
    @Keep
    data class Obj(
        val qrCode: String? = "",
        val secretKey: String? = "",
        val twoFactorMsg: String? = "",
        val twoFactorChangeMsg: String? = ""
    )
}
