package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import cn.com.torrovo.R

/**
 * The bold font that figures are set in, loaded once and kept.
 */
object TypefaceUtils {

    @Volatile
    private var typeface: Typeface? = null

    /** The font, or null where it cannot be loaded. */
    fun getTypeface(context: Context): Typeface? {
        typeface?.let { return it }
        return try {
            ResourcesCompat.getFont(context.applicationContext, R.font.gilroy_bold)?.also { typeface = it }
        } catch (e: Exception) {
            null
        }
    }

    /** Loads the font ahead of its first use. */
    fun preloadTypeface(context: Context) {
        getTypeface(context)
    }
}
