/*
 * Describes one upload file by its paths, Uri, type and name; isFront defaults to true, and every
 * other field defaults to null or false.
 */
package cn.com.torrovo.data.kyc

import android.net.Uri

import androidx.annotation.Keep

@Keep
data class KycUploadBean(
    var originPath: String? = null,
    var path: String? = null,
    var uri: Uri? = null,
    var isTakeForOpenDate: Boolean = false,
    var type: String? = null,
    var name: String? = null,
    var isFront: Boolean = true
)
