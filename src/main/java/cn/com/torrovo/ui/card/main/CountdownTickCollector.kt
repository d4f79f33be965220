/*
 * Shows each emitted second in the countdown dialog's text and dismisses the dialog once the value
 * reaches zero.
 */
package cn.com.torrovo.ui.card.main

import cn.com.torrovo.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

/**
 * 倒计时更新收集器
 */
class CountdownTickCollector(@JvmField val activity: CardMainActivity) : FlowCollector<Any?> {

    fun onTick(seconds: Int, continuation: Continuation<Any?>?): Any? {
        CardMainActivity.provideCountdownDialog(activity)
            .setCountdownText(activity.getString(R.string.close_in_x_seconds, seconds.toString()))
        // The text is still set at 0, so the dialog reads zero seconds just before it is
        // dismissed.
        if (seconds == 0) {
            CardMainActivity.provideCountdownDialog(activity).dismiss()
        }
        return Unit
    }

    override suspend fun emit(value: Any?) {
        // A value that is not a Number throws on the cast; others are truncated to Int.
        onTick((value as Number).toInt(), null)
    }
}
