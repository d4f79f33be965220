package cn.com.torrovo.data.account

import androidx.annotation.Keep

//审核obj
@Keep
data class SumSubAccessObj (
    val accessToken: String? = null
)
