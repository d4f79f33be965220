package cn.com.torrovo.data.ib

import androidx.annotation.Keep

/**
 * The user's invitation: code, link, QR code picture and the campaign pictures.
 */
@Keep
data class InvitationsObj(
    var inviteCode: String? = null,
    var refereeUrl: String? = null,
    var qrcodeUrl: String? = null,
    var listActivityPic: List<String>? = null,
)
