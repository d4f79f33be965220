package unnamed

/**
 * Labels built from parts joined by a symbol ("Strategy ID：123", "5-95", "12.50 USD"), put in the
 * order of the layout direction (see arrangeBySeparator).
 */
object SymbolTextHelper {
    fun styleAfterSymbol(text: String, symbol: String): String = text.arrangeBySeparator(symbol)

    fun formatSymbol(text: String, symbol: String): String = text.arrangeBySeparator(symbol)

    fun wrapWithSymbol(text: String, symbol: String): String = text.arrangeBySeparator(symbol)
}
