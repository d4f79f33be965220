package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization writes each non-null LineSetting, so LineSetting must be Serializable too.
 */
@Keep
data class ExtraLine(
    var ask: LineSetting ?= null,
    var bid: LineSetting ?= null,
    var tp: LineSetting ?= null,
    var sl: LineSetting ?= null,
    var position: LineSetting ?= null
): Serializable
