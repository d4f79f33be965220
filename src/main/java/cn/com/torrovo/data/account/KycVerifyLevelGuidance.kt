/*
 * Mutable holder for one KYC level's description and guided document, each also in an i18n form.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class KycVerifyLevelGuidance(
    var level: String? = null,
    var levelDesc: String? = null,
    var levelGuidedDocument: String? = null,
    var i18nLevelDesc: String? = null,
    var i18nLevelGuidedDocument: String? = null,
)
