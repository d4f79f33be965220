/*
 * One chart point: its actual value and publish time, both non-null strings.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
data class ChartCalendarObjData(
    val actualVal: String,// 实际值
    val pubTime: String // 发布时间
)
