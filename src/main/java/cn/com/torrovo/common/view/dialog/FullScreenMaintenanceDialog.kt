/*
 * Maintenance dialog that takes its support-link color from a theme attribute instead of a fixed
 * color, with a concrete Builder reusing the parent's settings.
 */
package cn.com.torrovo.common.view.dialog

import android.app.Activity
import cn.com.torrovo.R
import unnamed.DialogConfig
import unnamed.ThemeUtils

class FullScreenMaintenanceDialog(activity: Activity, config: DialogConfig) :
    FullScreenMaintenanceDialogMain(activity, config) {
    override val ce35728: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_c034854)
    }

    class Builder(activity: Activity) : FullScreenMaintenanceDialogMain.Builder(activity)
}
