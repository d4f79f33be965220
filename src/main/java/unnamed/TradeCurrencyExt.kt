package unnamed

/** An amount with the account currency's decimals and thousands separators. */
fun String?.formatByCurrency(currency: String? = UserSession.getCurrencyType()): String =
    toBigDecimalOrZero().groupedAmount(currencyScale(currency))

/** An amount with the decimals of [currency] and thousands separators. */
fun String.formatWithUnit(currency: String?): String = toBigDecimalOrZero().groupedAmount(currencyScale(currency))

/** An amount with the account currency's decimals and thousands separators. */
fun String.toCurrencyFormat(): String = formatByCurrency()
