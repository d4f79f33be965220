package unnamed

import android.content.Context
import android.content.res.Resources
import java.util.Locale

/** The device's own language and region, as the system settings give them (not the app's choice). */
object LocaleResolver {

    /** [context] is not read: the app's own resources may carry the language chosen in the app. */
    @JvmStatic
    fun getSystemLocale(context: Context): Locale {
        val locales = Resources.getSystem().configuration.locales
        return if (locales.isEmpty) Locale.getDefault() else locales[0]
    }
}
