package unnamed

import android.content.Context

/** The stored settings of the k-line drawing tools. */
object DrawPrefs {

    private const val NAME = "draw_tools"
    private const val KEY_SHOW_ALL = "show_all"

    /** Whether every drawing is shown, or only the one being edited. */
    @JvmStatic
    fun saveShowAll(showAll: Boolean) {
        AppContextProvider.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_SHOW_ALL, showAll).apply()
    }
}
