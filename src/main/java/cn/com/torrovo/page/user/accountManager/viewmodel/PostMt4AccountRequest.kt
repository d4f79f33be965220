/*
 * Sends the account string to checkMt4Account as a one-entry map keyed mt4Account, after passing
 * it through StringUtils.ifNull.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient
import unnamed.StringUtils

suspend fun postMt4AccountRequest(account: String) =
    ApiClient.hgwApi().checkMt4Account(
        hashMapOf("mt4Account" to StringUtils.ifNull(account))
    )
