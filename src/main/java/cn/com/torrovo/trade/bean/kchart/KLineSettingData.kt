package cn.com.torrovo.trade.bean.kchart

import android.content.Context
import androidx.annotation.Keep
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.util.GsonUtil

/**
 * The user's k-line settings: the main and sub chart indicators by name and which price lines
 * show. Kept as JSON in the app's preferences; getUserData() reads it, save() writes it.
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
    fun save() {
        preferences().edit().putString(KEY, GsonUtil.toJson(this)).apply()
    }

    companion object {
        private const val PREFERENCES = "kline_setting"
        private const val KEY = "kline_setting_data"

        private fun preferences() =
            VauApplication.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

        /**
         * The stored settings, or the defaults when none were saved or they cannot be read.
         */
        fun getUserData(): KLineSettingData =
            GsonUtil.fromJson(preferences().getString(KEY, null), KLineSettingData::class.java)
                ?: KLineSettingData()
    }
}
