package cn.com.torrovo.data.card

import androidx.annotation.Keep

/**
 * KYC progress of the card application; each status "2" means approved. The address step has a
 * status of its own, and the progress names the cardholder it belongs to.
 */
@Keep
data class CardProgressResultBean(
    var poiAuditStatus: String? = null,
    var poaAuditStatus: String? = null,
    var pofAuditStatus: String? = null,
    var addressAuditStatus: String? = null,
    var cardholderId: String? = null,
)
