package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * The result of registering or checking a passkey.
 */
@Keep
data class VerificationResult(
    var result: Boolean? = null,
)
