package unnamed

import android.view.View

/** Hears when a list row is pinned as the header over the list, and when it is let go. */
interface OnHoverAttachListener {
    fun onAttached(hoverView: View)

    fun onDetached(hoverView: View)
}
