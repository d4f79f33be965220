package unnamed

import androidx.annotation.RawRes
import cn.com.torrovo.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory

/**
 * The Lottie animations of dialogs and tabs: each dialog animation has a variant for the dark
 * theme, which is picked while the app shows dark.
 */
object IconResources {

    /** Each light animation and its dark-theme variant. */
    private val DARK_VARIANTS = mapOf(
        R.raw.lottie_dialog_ok to R.raw.lottie_dialog_ok_d,
        R.raw.lottie_dialog_alert to R.raw.lottie_dialog_alert_d,
        R.raw.lottie_dialog_error to R.raw.lottie_dialog_error_d,
        R.raw.lottie_dialog_wait to R.raw.lottie_dialog_wait_d,
        R.raw.lottie_dialog_warning to R.raw.lottie_dialog_warning_d
    )

    /** [res] as the current theme shows it. */
    @RawRes
    private fun themed(@RawRes res: Int): Int =
        if (AppTheme.isLightMode()) res else DARK_VARIANTS[res] ?: res

    /** Loads the animation [res] (in its variant for the current theme) into [view]; it is not started. */
    @JvmStatic
    fun loadLottie(view: LottieAnimationView, @RawRes res: Int) {
        view.setAnimation(themed(res))
    }

    /** Parses the dialog animations of the current theme into Lottie's cache, so that dialogs open without delay. */
    @JvmStatic
    fun init() {
        val context = AppContextProvider.getContext()
        DARK_VARIANTS.keys.forEach { LottieCompositionFactory.fromRawRes(context, themed(it)) }
    }

    /**
     * The animations that the selected bottom tabs play in the dark theme, in tab order. The app
     * ships none, so the tabs show the icons of the theme.
     */
    @JvmStatic
    fun darkTabIcons(): List<Int> = emptyList()

    /** The animations that the selected bottom tabs play in the light theme, in tab order (none ship). */
    @JvmStatic
    fun lightTabIcons(): List<Int> = emptyList()
}
