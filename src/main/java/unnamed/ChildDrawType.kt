package unnamed

/** The indicators that the k-line chart can draw in a pane of their own below the price area. */
enum class ChildDrawType(override val drawName: String) : ChartDrawType {
    VOL("VOL"),
    MACD("MACD"),
    KDJ("KDJ"),
    RSI("RSI"),
    CCI("CCI"),
    KD("KD"),
    WR("WR"),
    OBV("OBV"),
    STOCH_RSI("StochRSI"),
    NONE("")
}
