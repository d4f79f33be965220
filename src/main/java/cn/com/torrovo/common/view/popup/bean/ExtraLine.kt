package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization writes each non-null LineItem, so LineItem must be Serializable too.
 */
@Keep
data class ExtraLine(
    var ask: LineItem ?= null,
    var bid: LineItem ?= null,
    var tp: LineItem ?= null,
    var sl: LineItem ?= null,
    var position: LineItem ?= null
): Serializable
