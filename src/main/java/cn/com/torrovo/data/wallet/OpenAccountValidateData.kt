/*
 * Carries one nullable flag from an account-opening check, kept by @Keep.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
data class OpenAccountValidateData (
    val verificationFlag: Boolean? = null   // 是否身份验证，true=>否=>由于您所在的国家或地区，本产品暂不支持开通
)
