/*
 * Holds four nullable string fields, each defaulting to null; @Parcelize generates the Parcelable
 * implementation from the constructor properties.
 */
package cn.com.torrovo.data.card

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DeviceReportResult(
    val status: String? = null,
    val brand: String? = null,
    val regular: String? = null,
    val userId: String? = null
) : Parcelable
