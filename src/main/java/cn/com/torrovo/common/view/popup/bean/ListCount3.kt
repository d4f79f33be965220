package cn.com.torrovo.common.view.popup.bean

import java.io.Serializable

/**
 * The settings of one k-line indicator, kept with the others in [MainIndicator] and [SubIndicator].
 */
class ListCount3 : Serializable
