/*
 * Adds an optional SumSubAccessTokenData payload to BaseBean; data defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class SumSubAccessTokenBean(val data: SumSubAccessTokenData? = null) : BaseBean() {
}
