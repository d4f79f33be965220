package unnamed

import android.content.res.Configuration

/** The day or night look that the application shows now. */
object AppTheme {

    @JvmStatic
    fun isLightMode(): Boolean {
        val uiMode = AppContextProvider.getContext().resources.configuration.uiMode
        return uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
    }
}
