/*
 * Posts a body built by the caller to postAccountTrade on the strategy trade API, along with the
 * bean's region and a domain URL.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.util.domain.DomainManager
import okhttp3.RequestBody
import unnamed.ApiClient

/**
 * DomainManager derives the URL from both accountRegion and accountServer, so a change to either
 * field can change the URL that is sent.
 */
suspend fun uploadAccountTrade(body: RequestBody, bean: AccountTradeBean) = ApiClient.strategyTradeApi().postAccountTrade(
    body,
    bean.accountRegion,
    DomainManager.getDomainUrl(
        region = bean.accountRegion,
        server = bean.accountServer
    )
)
