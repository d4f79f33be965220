package cn.com.torrovo.history.data

import androidx.annotation.Keep

/**
 * One close row of the position details: seven label/value pairs.
 */
@Keep
data class HistoryPositionDetailItemUiData(
    val label1: CharSequence = "",
    val value1: CharSequence = "",
    val label2: CharSequence = "",
    val value2: CharSequence = "",
    val label3: CharSequence = "",
    val value3: CharSequence = "",
    val label4: CharSequence = "",
    val value4: CharSequence = "",
    val label5: CharSequence = "",
    val value5: CharSequence = "",
    val label6: CharSequence = "",
    val value6: CharSequence = "",
    val label7: CharSequence = "",
    val value7: CharSequence = "",
)
