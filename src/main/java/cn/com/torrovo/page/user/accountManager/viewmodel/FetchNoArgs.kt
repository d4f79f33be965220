/*
 * Calls getAccountConfig on the hgw API with no arguments and returns its result.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient

suspend fun fetchNoArgs() = ApiClient.hgwApi().getAccountConfig()
