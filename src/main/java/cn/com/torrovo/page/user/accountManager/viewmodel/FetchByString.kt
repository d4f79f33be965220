/*
 * Calls getAccMargin on the strategy trade API, passing the string unchanged.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient

suspend fun fetchByString(value: String) = ApiClient.strategyTradeApi().getAccMargin(value)
