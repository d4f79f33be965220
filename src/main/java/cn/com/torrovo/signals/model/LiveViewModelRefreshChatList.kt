/*
 * Suspends for refreshTime milliseconds, then sends an EVENT_REFRESH_CHAT_LIST event through
 * sendEvent.
 */
package cn.com.torrovo.signals.model

import cn.com.torrovo.common.base.DataEvent

import kotlinx.coroutines.delay

suspend fun LiveViewModel.refreshChatList(refreshTime: Long) {
    delay(refreshTime)
    sendEvent(DataEvent("EVENT_REFRESH_CHAT_LIST"))
}
