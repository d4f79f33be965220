package unnamed

import android.content.Context
import cn.com.torrovo.R
import java.util.Locale

/** Shows the product group names that the server sends in the user's language. */
object CategoryNameUtil {

    private val NAMES = mapOf(
        "forex" to R.string.forex,
        "metals" to R.string.metals,
        "indices" to R.string.indices,
        "commodities" to R.string.commodities,
        "crypto" to R.string.crypto
    )

    /** The translated label of the group [name]; a group without one keeps its name. */
    @JvmStatic
    fun translateCategory(context: Context?, name: String): String {
        val resId = NAMES[name.trim().lowercase(Locale.ENGLISH)] ?: return name
        return context?.getString(resId) ?: name
    }
}
