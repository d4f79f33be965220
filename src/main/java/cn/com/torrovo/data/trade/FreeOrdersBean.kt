/*
 * Wraps a response whose optional data holds a list of order entries. Every field is nullable, so
 * any absent value stays null.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class FreeOrdersBean(
    val data: Data?
): BaseBean() {

    @Keep
    data class Data(
        val obj: List<Obj>?
    )

    @Keep
    data class Obj(
        val activityId: String?,
        val currency: String?,
        val img: String?,
        val name: String?,
        val openTime: String?,
        val order: String?,
        val symbol: String?,
        val totalValue: Double?,
        val totalVolume: Double?,
        val unlockStatus: String?,
        val unlockVolume: String?,
        val unlockTargetVolume: String?,
        val value: Double?,
        val volume: String?,
        val volumeCal: Double?,

        var profit: Double?,
        var expireTime: String?,
        var isExpireShow: String?
    )
}
