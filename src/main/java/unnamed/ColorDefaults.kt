package unnamed

import android.graphics.Color

/** Default colours of the UI module's components. */
class ColorDefaults {
    companion object {
        /** The background of a selected TabMenu tab when the layout sets none. */
        fun defaultSelectedColor(): Int = Color.WHITE
    }
}
