/*
 * Passes liveId and the session's account id to addEventClicksCount, returning its result.
 */
package cn.com.torrovo.signals.model

import unnamed.ApiClient
import unnamed.UserSession

suspend fun LiveViewModel.sendText(liveId: String): Any {
    return ApiClient.networkApi().addEventClicksCount(liveId, UserSession.getAccountId())
}
