/*
 * Calls listServerMigrations on the network API with no arguments and returns its result.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import unnamed.ApiClient

suspend fun fetchWithoutArgs() = ApiClient.networkApi().listServerMigrations()
