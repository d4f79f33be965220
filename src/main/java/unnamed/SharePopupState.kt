package unnamed

/** Whether the share popup is on screen and whether a share was asked for, as the share page reports them. */
object SharePopupState {

    var isShareVisible: Boolean = false
        private set

    var isShareRequested: Boolean = false
        private set

    @JvmStatic
    fun setShareVisible(visible: Boolean) {
        isShareVisible = visible
    }

    @JvmStatic
    fun setShareRequested(requested: Boolean) {
        isShareRequested = requested
    }
}
