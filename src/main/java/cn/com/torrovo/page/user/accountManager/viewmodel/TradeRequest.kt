/*
 * Sends a trading-account login through the trade API, passing the account's server and region and
 * a base URL that DomainManager resolves from that same region and server pair.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.util.domain.DomainManager
import okhttp3.RequestBody
import unnamed.ApiClient

suspend fun tradeRequest(
    requestBody: RequestBody,
    tradeClient: AccountTradeBean
): Any? {
    return ApiClient.tradeApi().login(
        requestBody,
        serverId = tradeClient.accountServer,
        accountRegion = tradeClient.accountRegion,
        baseUrl = DomainManager.resolveDomain(
            baseUrlRegion = tradeClient.accountRegion,
            baseUrlServer = tradeClient.accountServer
        )
    )
}
