package unnamed

/** Whether the share popup is on screen, so that only one is shown at a time. */
object AppShareState {

    var isSharePopupShowing: Boolean = false
        private set

    @JvmStatic
    fun setSharePopupShowing(showing: Boolean) {
        isSharePopupShowing = showing
    }
}
