package cn.com.torrovo.data.account

import androidx.annotation.Keep

//审核
@Keep
data class SumSubAccessTokenData(val value: String? = null) {
}
