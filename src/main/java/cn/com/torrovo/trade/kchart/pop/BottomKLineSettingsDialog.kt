/*
 * Settings sheet variant that supplies the colour for the base class's ce35728. After the base
 * content is built, it shows the vibrate row only when AppConfig.isVibrateEnabled() returns true
 * and hides it otherwise.
 */
package cn.com.torrovo.trade.kchart.pop

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import unnamed.AppConfig

class BottomKLineSettingsDialog(context: Context) :
    BottomKLineSettingsDialogMain(context) {

    /**
     * Resolved on the first read of ce35728 and reused on every read after that.
     */
    private val dangerColorLazy = lazy { ContextCompat.getColor(context, R.color.cf44040) }

    override val ce35728: Int
        get() = dangerColorLazy.value

    override fun onCreateContent() {
        super.onCreateContent()

        mContentBinding.vibrateRow.setVisibility(
            if (AppConfig.isVibrateEnabled()) View.VISIBLE else View.GONE
        )
    }

    class Builder(activity: Activity) :
        BottomKLineSettingsDialogMain.DialogFactory(activity)
}
