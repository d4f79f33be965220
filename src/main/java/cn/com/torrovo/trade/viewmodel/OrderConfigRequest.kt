/*
 * Fetches order configuration from the hgw API, using query parameters supplied by the caller.
 */
package cn.com.torrovo.trade.viewmodel

import unnamed.ApiClient

suspend fun getOrderConfigResponse(map: HashMap<String, Any>) =
    ApiClient.hgwApi().getOrderConfig(map)
