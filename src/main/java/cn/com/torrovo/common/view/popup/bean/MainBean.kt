package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import unnamed.ChartDrawType

/**
 * One indicator in the k-line indicator lists: its type (main-pane or child-pane) and the name shown.
 */
@Keep
data class MainBean(
    val mainType: ChartDrawType,
    val name: String,
)
