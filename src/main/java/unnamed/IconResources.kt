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
     * The icons of the selected bottom tabs in the dark theme, in the bar's tab order: Home, Markets,
     * Trades, Discover, Profile, or with the markets tab off Home, Trades, Discover, Promo, Profile.
     */
    @JvmStatic
    fun darkTabIcons(): List<Int> =
        if (AppConfig.isMarketsTabEnabled()) {
            listOf(R.drawable.main_home, R.drawable.main_markets, R.drawable.main_trades, R.drawable.main_signals, R.drawable.main_profile)
        } else {
            listOf(R.drawable.main_home, R.drawable.main_trades, R.drawable.main_signals, R.drawable.main_promo, R.drawable.main_profile)
        }

    /** The icons of the selected bottom tabs in the light theme, in the bar's tab order (the same art). */
    @JvmStatic
    fun lightTabIcons(): List<Int> = darkTabIcons()
}
