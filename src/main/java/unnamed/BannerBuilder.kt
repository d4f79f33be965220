package unnamed

/**
 * A message shown at the top of the screen after a trade action: an icon telling success or
 * failure, a title and a line of content. [type] selects the banner style (0 is the plain one).
 */
data class BannerMessage(
    val icon: Int,
    val title: String?,
    val content: String?,
    val type: Int,
) {
    /** Title and content as one text, each on its own line. */
    fun text(): String = listOfNotNull(title?.takeIf { it.isNotEmpty() }, content?.takeIf { it.isNotEmpty() }).joinToString("\n")
}

class BannerBuilder {
    private var icon = 0
    private var title: String? = null
    private var content: String? = null
    private var type = 0

    fun setIcon(icon: Int) = apply { this.icon = icon }

    fun setTitle(title: String?) = apply { this.title = title }

    fun setContent(content: String?) = apply { this.content = content }

    /** The message text of a one-line banner. */
    fun setMessage(message: String?) = apply { this.title = message }

    fun setType(type: Int) = apply { this.type = type }

    fun setStyle(style: Int) = setType(style)

    fun setMode(mode: Int) = setType(mode)

    fun build(): BannerMessage = BannerMessage(icon, title, content, type)
}

typealias ToastBuilder = BannerBuilder
typealias MessageBuilder = BannerBuilder
typealias SnackbarBuilder = BannerBuilder

/** Shows banner messages; may be called from any thread. */
object BannerUtils {
    fun show(message: BannerMessage?) {
        ToastUtils.showToast(message?.text())
    }

    fun show(text: String?) {
        ToastUtils.showToast(text)
    }

    fun showMessage(message: BannerMessage?) = show(message)
}

typealias ResultUtils = BannerUtils
typealias ToastHelper = BannerUtils
typealias SnackbarHelper = BannerUtils
typealias MessageUtils = BannerUtils
/** Shows the MessageItem that [BannerMessageBuilder] builds, as a top banner. */
typealias BannerNotifier = TopMessageManager
