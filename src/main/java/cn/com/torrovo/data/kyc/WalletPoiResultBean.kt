/*
 * Wraps a PoiResultBean in value, with an id, status, notes and pending-reason strings.
 */
package cn.com.torrovo.data.kyc

import androidx.annotation.Keep

/**
 * status and processedNotes are val, so only the other fields can be reassigned.
 */
@Keep
data class WalletPoiResultBean(
    var id: String?,
    val status: String?,
    val processedNotes: String?,
    var value: PoiResultBean?,
    var pending_reason_text: String?,
    var custom_pending_reason: String?,
    var pending_reason: String?
)
