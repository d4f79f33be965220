package unnamed

import android.content.Context
import android.content.Intent
import cn.com.torrovo.data.profile.TelegramGetBotIdObjBean
import cn.com.torrovo.page.html.HtmlActivity

/**
 * Opens the Telegram authorisation page of the bot in the app's web page. The page's script
 * reports the authorisation back (event 247 of HtmlJsBridge), which stores it and closes the page
 * with RESULT_OK.
 */
object TelegramBindHelper {
    fun getBindIntent(context: Context, bean: TelegramGetBotIdObjBean?): Intent =
        Intent(context, HtmlActivity::class.java).apply {
            putExtra("tradeType", -2)
            putExtra("url", bean?.url.ifNull())
        }
}
