/*
 * Forwards a request body built by the caller to getConciseOpenULConfig on the network API,
 * unchanged.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import okhttp3.RequestBody
import unnamed.ApiClient

suspend fun postRequestBody(body: RequestBody) = ApiClient.networkApi().getConciseOpenULConfig(body)
