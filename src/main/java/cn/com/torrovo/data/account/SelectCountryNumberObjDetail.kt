/*
 * Describes a country entry with code, name and number, plus mobile, pwd and email; all fields are
 * mutable, default null, handleType 0.
 */
package cn.com.torrovo.data.account

import android.os.Parcelable

import androidx.annotation.Keep

import java.io.Serializable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from these constructor properties.
 */
@Keep
@Parcelize
data class SelectCountryNumberObjDetail(
    var countryCode: String? = null,//国家代号
    var countryName: String? = null,//国家名称
    var country: String? = null,//国家首字母
    var countryNum: String? = null,//国家区域码
    var mobile: String? = null,//手机号
    var pwd: String? = null,//密码
    var handleType: Int = 0,
    var email: String? = null//邮箱
) : Serializable, Parcelable
