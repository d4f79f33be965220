/*
 * Serializable pairing of a day label with its list of time strings.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class TradetimeData(
    val enDay: String,
    val timeList: List<String>
): Serializable
