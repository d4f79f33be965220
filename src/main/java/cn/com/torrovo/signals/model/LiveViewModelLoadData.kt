/*
 * Calls listPromoEvents on networkApi and returns its result untyped.
 */
package cn.com.torrovo.signals.model

import unnamed.ApiClient

suspend fun LiveViewModel.loadData(): Any {
    return ApiClient.networkApi().listPromoEvents()
}
