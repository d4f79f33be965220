package unnamed

/**
 * The socket of the copy-trading account (DomainConfig.currentStWsUrl): prices and the copy
 * trading events. Its state is the one the trade pages show (ConnectStateManager).
 */
object CopyTradingSocket {

    private val client: WsClient by lazy {
        WsClient({ DomainConfig.currentStWsUrl }) { ConnectStateManager.setState(it) }
    }

    @JvmStatic
    fun getInstance(): WsClient = client
}
