package cn.com.torrovo.data.account

import androidx.annotation.Keep
import java.io.Serializable

/**
 * One trading account of the user. acountCd is the account number as the server spells it;
 * state "2" is live, "3" demo; isUL "1" is an unlimited-leverage account. showAccountInfo,
 * secondSuccess, equitySuccess and detailData hold the state of its expanded details row.
 */
@Keep
data class AccountTradeBean(
    var acountCd: String? = null,
    var accountServer: String? = null,
    var accountRegion: String? = null,
    var accountDealType: String? = null,
    var state: String? = null,
    var nickName: String? = null,
    var accountTypeName: String? = null,
    var isUL: String? = null,
    var isArchive: Boolean? = null,
    var showAccountInfo: Boolean = false,
    var secondSuccess: String? = null,
    var equitySuccess: String? = null,
    var detailData: AccountDetail? = null,
) : Serializable
