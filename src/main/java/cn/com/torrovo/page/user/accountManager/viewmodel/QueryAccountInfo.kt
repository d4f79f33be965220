/*
 * Posts the session token and the bean's acountCd, under the key accountId, to synchronizeDemo on
 * the network API.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import cn.com.torrovo.data.account.AccountTradeBean
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.UserSession

/**
 * The token is read each time this runs, so the request uses whichever session is current at that
 * moment.
 */
suspend fun queryAccountInfo(bean: AccountTradeBean) = ApiClient.networkApi().synchronizeDemo(
    hashMapOf(
        "token" to UserSession.getToken(),
        "accountId" to StringUtils.ifNull(bean.acountCd)
    )
)
