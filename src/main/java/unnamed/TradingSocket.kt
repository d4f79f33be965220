package unnamed

/**
 * The quote socket of the trading account (DomainConfig.currentTrade2WsUrl): prices and the
 * trade events of the account. Its state is the one the trade pages show (ConnectStateManager).
 */
object TradingSocket {

    private val client: WsClient by lazy {
        WsClient({ DomainConfig.currentTrade2WsUrl }) { ConnectStateManager.setState(it) }
    }

    @JvmStatic
    fun getInstance(): WsClient = client
}
