package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

/**
 * The chart's request to open the indicator selection: type "main" for the main chart's
 * indicators, otherwise the sub chart's.
 */
@Keep
data class IndicatorBean(
    val type: String? = null
)
