/*
 * Fetches the copy trading default image from the network API, passing the session token read at
 * call time.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient
import unnamed.UserSession

suspend fun fetchWithToken() = ApiClient.networkApi().getCopyTradingDefaultImg(UserSession.getToken())
