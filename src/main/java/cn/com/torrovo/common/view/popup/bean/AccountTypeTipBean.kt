/*
 * Holds a title, three tips and a label's background, text and color, each defaulting to null.
 */
package cn.com.torrovo.common.view.popup.bean

import androidx.annotation.Keep

@Keep
data class AccountTypeTipBean(
    val title: String ?= null,
    val tip1: String ?= null,
    val tip2: String ?= null,
    val tip3: String ?= null,
    val labelBgRes: Int ?= null,
    val labelStr: String ?= null,
    val labelColor: Int ?= null
)
