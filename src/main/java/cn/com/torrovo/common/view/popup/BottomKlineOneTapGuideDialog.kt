/*
 * Variant of the one-tap guide dialog that colours the disclaimer link from a theme attribute
 * instead of a fixed colour resource. Its Builder inherits the parent's, which already creates
 * this class.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import unnamed.ThemeUtils

class BottomKlineOneTapGuideDialog(context: Context) : BottomKlineOneTapGuideDialogMain(context) {
    override val ce35728: Int by lazy {
        resolveCe35728Color(context)
    }

    class Builder(activity: Activity) : BottomKlineOneTapGuideDialogMain.Builder(activity)

    private companion object {
        fun resolveCe35728Color(context: Context): Int =
            ThemeUtils.getAttrColor(
                context,
                R.attr.color_c00c79c_c034854
            )
    }
}
