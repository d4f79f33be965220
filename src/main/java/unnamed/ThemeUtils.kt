package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat

/**
 * Reads the values that the current theme gives to its attributes (colours, drawables and the
 * resources behind them), so that light and dark themes can point the same attribute elsewhere.
 */
object ThemeUtils {

    private fun resolve(context: Context, @AttrRes attr: Int): TypedValue {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return value
    }

    /**
     * The colour that [attr] names in the theme of [context]; for an attribute that points at a
     * drawable, that drawable's id (its callers load it with getDrawable).
     */
    @JvmStatic
    fun getAttrColor(context: Context, @AttrRes attr: Int): Int {
        val value = resolve(context, attr)
        if (value.resourceId != 0 && context.resources.getResourceTypeName(value.resourceId) == "drawable") return value.resourceId
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** The resource id (drawable, colour, style…) that [attr] points at in the theme of [context]. */
    @JvmStatic
    fun getAttrResId(context: Context, @AttrRes attr: Int): Int = resolve(context, attr).resourceId

    /** The drawable that [attr] points at in the theme of [context]. */
    @JvmStatic
    fun resolveDrawable(context: Context, @AttrRes attr: Int): Drawable? {
        val resId = getAttrResId(context, attr)
        return if (resId != 0) ContextCompat.getDrawable(context, resId) else null
    }
}
