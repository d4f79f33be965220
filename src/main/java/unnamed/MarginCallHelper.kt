/*
 * Shows a message card at the top of the current activity's window. A single container per window
 * is found through its tag and is created and added to the decor view on the first call. Each call
 * adds another card to that container.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.com.torrovo.R
import cn.com.torrovo.common.view.bannermessage.data.MessageItem
import cn.com.torrovo.common.view.bannermessage.view.DefaultMessageCard
import cn.com.torrovo.common.view.bannermessage.view.MessageCardContainer

/**
 * 追加保证金提醒：在当前页面顶部（下移 topMarginPx）显示一张消息卡片，点击卡片回调并关闭
 */
object MarginCallHelper {

    /**
     * The class name is used as the view tag that identifies the container in the decor view.
     */
    private val TAG = MarginCallHelper::class.java.name

    @JvmStatic
    fun show(
        activity: Activity?,
        title: String,
        content: String,
        topMarginPx: Int = 0,
        onClick: () -> Unit
    ) {
        // Nothing is shown for a null or finishing activity.
        if (activity == null || activity.isFinishing) return
        val decor = activity.window.decorView as ViewGroup
        // When the container already exists it is reused, and topMarginPx from this call is
        // ignored.
        val container = decor.findViewWithTag<MessageCardContainer>(TAG) ?: MessageCardContainer(activity).also {
            it.tag = TAG
            decor.addView(
                it,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
                    .apply { topMargin = topMarginPx }
            )
        }
        val card = DefaultMessageCard(activity)
        card.bind(
            MessageItem(
                icon = R.drawable.icon2_banner_message_state_normal,
                title = title,
                content = content
            )
        )
        // The container handles swipes on the view it is given; the card inside it takes the tap.
        val holder = FrameLayout(activity)
        holder.addView(card)
        card.setOnClickListener {
            onClick()
            // Tapping a card runs its callback and then removes every card in the container, not
            // just this one.
            container.clearCards()
        }
        container.addCard(holder)
    }
}
