/*
 * Holds a date as integer year, mon and day plus a likeDate string.
 */
package cn.com.torrovo.ui.common

import androidx.annotation.Keep

@Keep
data class LikeDate(var year: Int, var mon: Int, var day: Int, var likeDate: String)
