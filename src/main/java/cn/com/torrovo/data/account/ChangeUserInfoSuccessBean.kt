/*
 * Extends BaseBean with a nullable ChangeUserInfoData payload that defaults to null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class ChangeUserInfoSuccessBean(var data: ChangeUserInfoData? = null) : BaseBean()
