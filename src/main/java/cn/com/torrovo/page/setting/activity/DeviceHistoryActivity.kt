/*
 * Supplies the device-history screen's link colour, read from the current theme attribute on first
 * use and kept for later reads.
 */
package cn.com.torrovo.page.setting.activity

import cn.com.torrovo.R
import cn.com.torrovo.page.setting.viewmodel.DeviceHistoryViewModel
import unnamed.ActivityDeviceHistoryBinding
import unnamed.ThemeUtils

class DeviceHistoryActivity : DeviceHistoryActivityMain<ActivityDeviceHistoryBinding,DeviceHistoryViewModel>()  {
    private val themeColor = lazy { readThemeColor() }

    private fun readThemeColor(): Int{
        return ThemeUtils.getAttrColor(this, R.attr.color_c1e1e1e_c034854)
    }

    /**
     * Every read after the first returns the stored value.
     */
    override val linkColor: Int
        get() = themeColor.value
}
