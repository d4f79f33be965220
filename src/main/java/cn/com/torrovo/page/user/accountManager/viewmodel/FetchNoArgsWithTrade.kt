/*
 * Calls getTradeAccountList on the hgw API with no arguments and returns its result.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient

suspend fun fetchNoArgsWithTrade() = ApiClient.hgwApi().getTradeAccountList()
