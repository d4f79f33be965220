package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Where the user is in opening a live account: type 1 may go on, 2 is under review; step names the
 * next step; regulator 1 is the one with the extra steps.
 */
@Keep
data class AccountOpeningGuideObj(
    val type: Int? = null,
    val step: String? = null,
    val regulator: Int? = null,
)
