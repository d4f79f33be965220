package unnamed

/**
 * What the session loaded for trading beside the positions: the copy-trading strategies and the
 * figures of the trading and copy-trading accounts. Dropped on logout so that the next user starts
 * from nothing; the account loader fills them again after login.
 */
object TradePlanLoader {

    @JvmStatic
    fun clear() {
        ShareMarketManager.getStrategies().clear()
        ShareMarketManager.getAccountInfo().clear()
        ShareMarketManager.getStAccountInfo().clear()
    }
}
