/*
 * Shows banner messages at the top of the current activity. show moves to the main thread and
 * skips missing or finishing activities. It then reuses or creates one container on that
 * activity's decor view and adds a new card bound to the message.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.torrovo.common.view.bannermessage.data.MessageItem
import cn.com.torrovo.common.view.bannermessage.view.DefaultMessageCard
import cn.com.torrovo.common.view.bannermessage.view.MessageCardContainer

/**
 * 页面顶部的消息横幅：在当前页面的 decorView 上叠一个 [MessageCardContainer]，新消息放在最上面
 */
object TopMessageManager {

    @JvmStatic
    fun show(message: MessageItem) {
        ViewClickUtils.runOnMainThread {
            // The message is dropped when no activity is current.
            val activity = ActivityStack.getInstance().currentActivity() ?: return@runOnMainThread
            if (activity.isFinishing) return@runOnMainThread
            val container = containerOf(activity)
            val card = DefaultMessageCard(activity)
            card.bind(message)
            container.addCard(card)
        }
    }

    private fun containerOf(activity: Activity): MessageCardContainer {
        val decor = activity.window.decorView as ViewGroup
        // The class-name tag makes the container one per decor view: later calls find and reuse
        // it.
        decor.findViewWithTag<MessageCardContainer>(TopMessageManager::class.java.name)?.let { return it }
        val container = MessageCardContainer(activity)
        container.tag = TopMessageManager::class.java.name
        // Added last to the decor view, so it draws above the page, pinned to the top and as tall
        // as its cards.
        decor.addView(
            container,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        )
        return container
    }
}
