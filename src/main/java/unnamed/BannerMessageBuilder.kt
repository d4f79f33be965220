/*
 * Collects the fields of a top banner and turns them into a MessageItem. Each setter returns the
 * builder for chaining. Unset fields stay at icon 0, empty title and content, and
 * VIEW_TYPE_DEFAULT.
 */
package unnamed

import androidx.annotation.DrawableRes
import cn.com.torrovo.common.view.bannermessage.data.MessageItem

/**
 * 顶部消息横幅的内容：图标、标题、（可选）正文与卡片样式
 */
class BannerMessageBuilder {

    @DrawableRes
    private var icon: Int = 0
    private var title: String = ""
    private var content: String = ""
    private var viewType: Int = MessageItem.VIEW_TYPE_DEFAULT

    fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

    fun setTitle(title: String) = apply { this.title = title }

    fun setContent(content: String) = apply { this.content = content }

    // 只有一行文字的横幅：文字作标题
    fun setMessage(message: String) = apply { this.title = message }

    // 卡片样式：MessageItem.VIEW_TYPE_DEFAULT 或 VIEW_TYPE_SPECIAL
    fun setMode(mode: Int) = apply { this.viewType = mode }

    /**
     * build can be called more than once, and each call makes a new MessageItem from the current
     * values.
     */
    fun build(): MessageItem = MessageItem(icon = icon, title = title, content = content, viewType = viewType)
}
