package cn.com.torrovo.data.msg

import androidx.annotation.Keep

/**
 * The help-centre entries (by code: cs01 FAQs, cs03 contact us, cs04 live chat, cs07 WhatsApp),
 * the supervision they fall under, and the chat and contact details.
 */
@Keep
data class CSConsultObj(
    var items: List<CSConsultItem>? = null,
    var supervision: String? = null,
    var hasVipCustomerService: Boolean? = null,
    var zendeskInfo: ZendeskInfo? = null,
    var whatsAppInfo: WhatsAppInfo? = null,
    var extInfo: ExtInfo? = null,
) {
    @Keep
    data class CSConsultItem(
        var code: String? = null,
        var name: String? = null,
    )

    @Keep
    data class WhatsAppInfo(
        var number: String? = null,
    )

    @Keep
    data class ExtInfo(
        var customerTime: String? = null,
        var contactUsTime: String? = null,
    )
}
