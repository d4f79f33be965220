package unnamed

/**
 * The server lines that the line switcher offers for each kind of connection: the default line
 * first, then the line in use when it differs from it.
 */
object LineRepository {

    private fun lines(default: String, current: String): List<String> = listOf(default, current).distinct()

    @JvmStatic
    fun noTradeLines(): List<String> = lines(DomainConfig.nontradeUrl, DomainConfig.currentNontradeUrl)

    @JvmStatic
    fun walletH5Lines(): List<String> = lines(DomainConfig.getH5Url(), DomainConfig.getCurrentH5Url())

    @JvmStatic
    fun tradeLines(): List<String> = lines(DomainConfig.tradeUrl, DomainConfig.currentTradeUrl)

    @JvmStatic
    fun trade2Lines(): List<String> = lines(DomainConfig.trade2Url, DomainConfig.currentTrade2Url)

    @JvmStatic
    fun stTradeLines(): List<String> = lines(DomainConfig.stHttpsUrl, DomainConfig.currentStUrl)

    @JvmStatic
    fun ws2Lines(): List<String> = lines(DomainConfig.trade2WsUrl, DomainConfig.currentTrade2WsUrl)

    @JvmStatic
    fun stWsLines(): List<String> = lines(DomainConfig.stWsUrl, DomainConfig.currentStWsUrl)

    /** The H5 lines, for a kind that has no lines of its own. */
    @JvmStatic
    fun defaultLines(): List<String> = walletH5Lines()
}
