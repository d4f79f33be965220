/*
 * Standard banner card: it inflates the default message layout and fills an icon, a title and an
 * optional content line from a MessageItem. The text colors are picked from light and dark
 * resources on every bind.
 */
package cn.com.torrovo.common.view.bannermessage.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import cn.com.torrovo.R
import cn.com.torrovo.common.view.bannermessage.data.MessageItem

import unnamed.AppContextProvider
import unnamed.ThemeHelper

class DefaultMessageCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMessageCard(context, attrs, defStyleAttr) {

    /**
     * These are lazy because the base constructor inflates the layout before this class's
     * properties exist; each lookup runs once, on the first bindContent, and its result is cached.
     */
    private val ivStatus by lazy { findViewById<AppCompatImageView>(R.id.ivStatus) }
    private val tvTitle by lazy { findViewById<AppCompatTextView>(R.id.tvTitle) }
    private val tvContent by lazy { findViewById<AppCompatTextView>(R.id.tvContent) }

    override fun getLayoutResId(): Int {
        return R.layout.item_banner_message_default
    }

    override fun bindContent(messageItem: MessageItem) {
        ivStatus.setImageResource(messageItem.icon)
        tvTitle.apply {
            text = messageItem.title
            setTextColor(
                ThemeHelper.getColor(
                    context = AppContextProvider.getContext(),
                    lightColorRes = R.color.c1e1e1e,
                    darkColorRes = R.color.cebffffff
                )
            )
        }

        tvContent.apply {
            // Blank content, for example "   ", collapses the line with GONE so it takes no space;
            // any non-blank text shows it again when a recycled card is bound to a new item.
            visibility = if (messageItem.content.isBlank()) GONE else VISIBLE
            text = messageItem.content
            setTextColor(
                ThemeHelper.getColor(
                    context = AppContextProvider.getContext(),
                    lightColorRes = R.color.c1e1e1e,
                    darkColorRes = R.color.cebffffff
                )
            )
        }
    }
}
