/*
 * Wraps a nullable Obj in a BaseBean, and @Keep stops shrinkers from removing or renaming either
 * class.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class AuditStatusData(
    var data: Obj?
): BaseBean() {

    /**
     * The audit statuses are nullable strings, while basicInfo and tradeAccount are nullable
     * integers.
     */
    @Keep
    data class Obj(
        var accountAuditStatus: String?,
        var basicInfo: Int?,
        var ibtPoaAuditStatus: String?,
        var ibtPoiAuditStatus: String?,
        var poaAuditStatus: String?,
        var poiAuditStatus: String?,
        var tradeAccount: Int?
    )
}
