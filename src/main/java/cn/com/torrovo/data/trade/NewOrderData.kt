package cn.com.torrovo.data.trade

import androidx.annotation.Keep

/**
 * {"order":"2033427"}
 */
@Keep
data class NewOrderData(val order:String?)
