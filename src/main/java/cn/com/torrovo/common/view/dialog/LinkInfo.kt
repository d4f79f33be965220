package cn.com.torrovo.common.view.dialog

/**
 * A link inside a dialog's detail text: the words that form it and what a tap on them does.
 */
data class LinkInfo(
    val text: String,
    val onClick: () -> Unit,
)
