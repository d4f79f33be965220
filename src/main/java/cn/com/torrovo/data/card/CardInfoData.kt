package cn.com.torrovo.data.card

import androidx.annotation.Keep

/**
 * The wallet home's card entry. cardApplyStatus "5" means the card is open.
 */
@Keep
data class CardInfoData(
    var cardId: String? = null,
    var cardNo: String? = null,
    var cardLevel: String? = null,
    var cardType: String? = null,
    var cardHolderName: String? = null,
    var cardholderId: String? = null,
    var cardApplyStatus: String? = null,
    var enableShowEntrance: Boolean? = null,
    var showPaymentSettingsMenu: Boolean? = null,
)
