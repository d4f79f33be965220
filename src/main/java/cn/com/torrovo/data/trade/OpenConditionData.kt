/*
 * Holds two non-null strings, and Serializable lets the object be serialized whole.
 */
package cn.com.torrovo.data.trade

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class OpenConditionData(var authorityAccepted: String, var depositAccepted: String) : Serializable
