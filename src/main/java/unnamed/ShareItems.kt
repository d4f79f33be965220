package unnamed

// Small value types of the share cards and of the services that the main screen starts.

/** A product row of a strategy's share card: its name, its share of profitable trades and its symbol. */
data class ProductItem(
    val product: String,
    val profitableTradesPercent: String,
    val baseSymbol: String
)
