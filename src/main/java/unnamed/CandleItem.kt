package unnamed

/** The prices of one candle. */
interface CandleItem {
    fun getOpenPrice(): Float

    fun getHighPrice(): Float

    fun getLowPrice(): Float

    fun getClosePrice(): Float
}
