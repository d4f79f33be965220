/*
 * Extends BaseBean with a nullable CheckEmailExistData payload that has no default value.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class CheckEmailExistBean(var data: CheckEmailExistData?) : BaseBean()
