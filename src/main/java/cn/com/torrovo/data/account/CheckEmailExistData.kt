/*
 * Carries a single nullable emailStatus flag that is null when not given.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class CheckEmailExistData(var emailStatus: Boolean? = null)
