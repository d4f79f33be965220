package cn.com.torrovo.data.card

import androidx.annotation.Keep

/**
 * KYC progress of the card application; each status "2" means approved.
 */
@Keep
data class CardProgressResultBean(
    var poiAuditStatus: String? = null,
    var poaAuditStatus: String? = null,
    var pofAuditStatus: String? = null,
)
