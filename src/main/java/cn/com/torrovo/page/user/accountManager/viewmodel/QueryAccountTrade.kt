/*
 * Queries a trade account on the hgw API with a map of the session token, accountId from acountCd
 * and serverId from accountServer.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.data.account.AccountTradeBean
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.UserSession

/**
 * Unlike queryAccountInfo, this map also carries serverId, so the bean's accountServer affects the
 * query.
 */
suspend fun queryAccountTrade(bean: AccountTradeBean) = ApiClient.hgwApi().queryTradeAccount(
    hashMapOf(
        "token" to UserSession.getToken(),
        "accountId" to StringUtils.ifNull(bean.acountCd),
        "serverId" to StringUtils.ifNull(bean.accountServer)
    )
)
