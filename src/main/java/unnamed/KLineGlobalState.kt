package unnamed

import android.text.TextUtils
import android.view.View
import cn.com.torrovo.trade.bean.kchart.KLineSettingData
import com.lxj.xpopup.enums.PopupPosition
import java.util.Locale

/** State of the k-line screen shared by its portrait and landscape charts and their dialogs. */
object KLineGlobalState {
    /** The user's chart settings (price lines, indicators), loaded once and shared. */
    var klineSettingData: KLineSettingData? = null

    var isPortraitShowing = false

    var isLandscapeRequested = false

    var isScreenSwitching = false

    /** The order picked on the portrait chart, which the landscape chart selects too. */
    var selectedOrderNo = ""
}

/** The shared chart settings under the names the setting dialogs use. */
object KLineSettingCache {
    var setting: KLineSettingData?
        get() = KLineGlobalState.klineSettingData
        set(value) {
            KLineGlobalState.klineSettingData = value
        }

    var data: KLineSettingData?
        get() = setting
        set(value) {
            setting = value
        }

    var current: KLineSettingData?
        get() = setting
        set(value) {
            setting = value
        }
}

/** Which parts of the k-line screen have been set up for the current symbol. */
object SymbolState {
    var isChartInit = false
    var isDrawInit = false
    var isSettingInit = false

    /** Index of the chosen chart period ("0" is the first). */
    var selectedPeriod = "0"
}

/** Landscape setting drawers open from the side away from the reading start. */
object DrawerDefaults {
    val gravity: PopupPosition
        get() = if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            PopupPosition.Left
        } else {
            PopupPosition.Right
        }
}
