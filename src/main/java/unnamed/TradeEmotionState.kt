package unnamed

/** The answer of the trade sentiment request (the share of buyers and sellers of a product). */
sealed class TradeEmotionState {
    /** [data] is the sentiment that the server sent. */
    class Success(val data: Any?) : TradeEmotionState()

    /** The request failed with the server's [msg]. */
    class Error(val msg: String?) : TradeEmotionState()
}
