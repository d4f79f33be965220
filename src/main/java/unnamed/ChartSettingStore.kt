package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The stored chart settings (keys "chart_setting_…": k-line style, colour style, abstract,
 * keep-screen-on, vibration), in the app's preferences file, where SpManager and the chart read them.
 */
object SpStorage {
    private var prefs: SharedPreferences? = null

    /** Opens the preferences file on first use; every read and write calls it first. */
    fun ensureInit(): SharedPreferences =
        prefs ?: AppContextProvider.getContext().getSharedPreferences("vau_sp", Context.MODE_PRIVATE).also { prefs = it }

    fun preload() {
        ensureInit()
    }

    fun load() {
        ensureInit()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        val sp = ensureInit()
        if (!sp.contains(key)) return default
        return when (default) {
            is Boolean -> sp.getBoolean(key, default) as T
            is Int -> sp.getInt(key, default) as T
            is Long -> sp.getLong(key, default) as T
            is Float -> sp.getFloat(key, default) as T
            is String -> (sp.getString(key, default) ?: default) as T
            else -> default
        }
    }

    fun put(key: String, value: Any?) {
        val editor = ensureInit().edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}

typealias Prefs = SpStorage
typealias PreferenceUtils = SpStorage
typealias SettingsStore = SpStorage
typealias ChartSettingLoader = SpStorage

fun <T> getSpValue(key: String, default: T): T = SpStorage.get(key, default)

fun putSpValue(key: String, value: Any?) = SpStorage.put(key, value)

/** The stored values of the chart style settings and their defaults. */
object ChartSettings {
    const val candleStyleKey = 0
    const val barStyleKey = 1
    const val lineStyleKey = 2
    const val areaStyleKey = 3

    /** Candles, unless the user picked another k-line style. */
    const val defaultKlineStyle = candleStyleKey

    /** Colour style 10: rises green, falls red; 11 the other way round. */
    const val defaultColorStyle = 10
}
