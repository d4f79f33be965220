package unnamed

import cn.com.torrovo.data.enums.EnumInitStep

/**
 * Readiness of the account's data as the trade pages check it, and the refresh of one loading
 * step, which goes to AccountState.
 */
object AccountDataStatus {
    /** Product groups, and with them the quotes, have arrived. */
    fun isMarketDataReady(): Boolean = ShareMarketManager.getProductGroups().isNotEmpty()

    /** Account figures cannot be shown yet: nobody is logged in or the products have not arrived. */
    fun isDataUnavailable(): Boolean = !UserSession.isLoggedIn() || !isMarketDataReady()

    /** Reloads the data of one step (products, orders, user info or copy-trading sources). */
    fun runInitStep(step: EnumInitStep) {
        AccountState.refreshBySourcesStep(step)
    }

    fun handleInitStep(step: EnumInitStep) = runInitStep(step)
}

typealias InitStepManager = AccountDataStatus
