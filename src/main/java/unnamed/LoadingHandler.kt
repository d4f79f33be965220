package unnamed

/** A screen or dialog that can show and hide a loading indicator for its view model. */
interface LoadingHandler {

    fun showLoading()

    fun hideLoading()
}
