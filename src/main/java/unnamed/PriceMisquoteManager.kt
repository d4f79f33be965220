package unnamed

/**
 * The order whose price moved while it was sent (a misquote): the order page asks the user to
 * place it at the new price or to drop it. [cancelPriceMisquote] drops it.
 */
class PriceMisquoteManager private constructor() {

    @Volatile
    var isPending = false
        private set

    fun onPriceMisquote() {
        isPending = true
    }

    fun cancelPriceMisquote() {
        isPending = false
    }

    companion object {
        private val sInstance by lazy { PriceMisquoteManager() }

        @JvmStatic
        fun getInstance(): PriceMisquoteManager = sInstance
    }
}
