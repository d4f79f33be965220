/*
 * Two user kinds, IB and CLIENT, as a plain enum.
 */
package cn.com.torrovo.data.wallet

import androidx.annotation.Keep

@Keep
enum class UserType {
    IB, CLIENT
}
