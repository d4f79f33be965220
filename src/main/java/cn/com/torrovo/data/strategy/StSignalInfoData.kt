/*
 * A nickname and a profile picture address, both defaulting to null.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StSignalInfoData(
    var nickname: String? = null,
    var profilePictureUrl: String? = null,
)
