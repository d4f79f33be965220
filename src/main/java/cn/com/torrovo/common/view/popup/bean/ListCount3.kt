package cn.com.torrovo.common.view.popup.bean

import java.io.Serializable

/**
 * The settings of one k-line indicator, kept with the others in [MainIndicator] and [SubIndicator]:
 * up to three parameters.
 */
data class ListCount3(
    var child1: KlineSettingItem? = null,
    var child2: KlineSettingItem? = null,
    var child3: KlineSettingItem? = null
) : Serializable {

    /** The values of the parameters that are set, in order. */
    fun values(): List<Int> = listOfNotNull(child1, child2, child3).map { it.num }
}
