/*
 * Passes isAttention and this model's channelId to addAndCancelLike, returning its result.
 */
package cn.com.torrovo.signals.model

import unnamed.ApiClient

suspend fun LiveViewModel.channelAction(isAttention: Int): Any {
    return ApiClient.networkApi().addAndCancelLike(isAttention, channelId)
}
