/*
 * Carries one nullable Boolean, and since it has no default, callers must pass value.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class SumSubJumpBean(val value: Boolean?) {
}
