/*
 * Holds an account's security status: a nullable data wrapper around an optional object with three
 * nullable flags.
 */
package cn.com.torrovo.data.account

import android.os.Parcelable

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

import kotlinx.parcelize.Parcelize

@Keep
data class SecurityStatusData(
    val `data`: Data?
) : BaseBean() {
    @Keep
    data class Data(
        val obj: Obj? = null,
    )

    /**
     * Parcelable lets these flags be put in a Bundle; each defaults to null when absent.
     */
    @Keep
    @Parcelize
    data class Obj(
        val strongPassword: Boolean? = null, //强密码提示
        val twoFactorUser: Boolean? = null,  //双重认证是否开启
        val passKeyStatus: Boolean? = null, //是否绑定PassKey
    ) : Parcelable
}
