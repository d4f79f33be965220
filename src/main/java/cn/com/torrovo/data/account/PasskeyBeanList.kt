/*
 * Holds a mutable, nullable list of PasskeyBean entries, which stays null until assigned.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class PasskeyBeanList {
    var obj: ArrayList<PasskeyBean>? = null
}
