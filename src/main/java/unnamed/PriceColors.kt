package unnamed

import androidx.core.content.ContextCompat
import cn.com.torrovo.R

/** The colours of a price change: green when it rises, red when it falls, the main text colour when flat. */
object PriceColors {

    @JvmStatic
    fun rise(): Int = ContextCompat.getColor(AppContextProvider.getContext(), R.color.c00c79c)

    @JvmStatic
    fun fall(): Int = ContextCompat.getColor(AppContextProvider.getContext(), R.color.cf44040)

    /** The theme's main text colour (dark on the light theme, light on the dark one). */
    @JvmStatic
    fun neutral(): Int = ThemeHelper.getColor(AppContextProvider.getContext(), R.color.c1e1e1e, R.color.cebffffff)
}
