package cn.com.torrovo.trade.bean.kchart

import androidx.annotation.Keep
import cn.com.torrovo.common.storage.SpManager

/**
 * The user's k-line settings: the main and sub chart indicators by name and which price lines
 * show. Kept as JSON through SpManager; getUserData() reads it, save() writes it.
 */
@Keep
data class KLineSettingData(
    var mainChartNameList: MutableList<String> = mutableListOf(),
    var subChartNameList: MutableList<String> = mutableListOf(),
    var askLineDisplay: Boolean = true,
    var bidLineDisplay: Boolean = true,
    var positionLineDisplay: Boolean = true,
    var tpLineDisplay: Boolean = true,
    var slLineDisplay: Boolean = true,
) {
    /** The main chart indicator chosen last (the list keeps them in the order picked), or null. */
    val mainChartName: String?
        get() = mainChartNameList.lastOrNull()

    fun save() {
        SpManager.setKLineSettingData(this)
    }

    companion object {
        /**
         * The stored settings, or the defaults when none were saved or they cannot be read.
         */
        fun getUserData(): KLineSettingData = SpManager.getKLineSettingData() ?: KLineSettingData()
    }
}
