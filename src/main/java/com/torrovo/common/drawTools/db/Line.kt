package com.torrovo.common.drawTools.db

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One stored drawing of the k-line chart: its style, the symbol, account and business type it
 * belongs to, when it was made, its tool, whether it is locked and its anchor points (as text).
 */
@Entity(tableName = "line", primaryKeys = ["pairName", "accountCd", "businessType", "createTime"])
data class Line(
    var color: Int = 0,
    var fillColor: Int = 0,
    var lineStyle: Int = 0,
    var lineWidth: Int = 0,
    var pairName: String = "",
    var businessType: String = "",
    @ColumnInfo(name = "createTime")
    var time: Long = 0L,
    @ColumnInfo(name = "lineType")
    var type: String = "",
    var isLock: Boolean = false,
    var points: String? = null,
    var accountCd: String = "",
)
