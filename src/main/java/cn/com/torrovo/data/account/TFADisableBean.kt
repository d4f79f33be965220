/*
 * Holds one nullable message that defaults to empty text rather than null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class TFADisableBean(
    val disableSuccessMsg: String? = "",

) {

}
