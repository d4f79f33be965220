/*
 * Pairs a symbol with a mutable selection flag; @Keep preserves it.
 */
package cn.com.torrovo.trade.bean

import androidx.annotation.Keep

@Keep
data class FollowProductData(var symbol:String,var isSelected:Boolean)
