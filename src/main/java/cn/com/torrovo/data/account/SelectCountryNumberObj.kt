/*
 * Pairs a letterName with a list of details; Java Serializable.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class SelectCountryNumberObj(
    var letterName: String? = null,
    var list: List<SelectCountryNumberObjDetail>? = null
) : Serializable
