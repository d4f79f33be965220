package unnamed

import android.app.Activity
import cn.com.torrovo.R
import cn.com.torrovo.data.msg.ZendeskInfo
import zendesk.chat.Chat

/**
 * The live chat with customer service. The chat service is set up with the account key of the
 * user's channel; this build has no chat screens, so opening the chat says that it is not available.
 */
object ChatHelper {

    /** Sets the chat service up for [channelKey], then runs [onReady]. */
    @JvmStatic
    fun initChannel(channelKey: String, onReady: () -> Unit) {
        Chat.INSTANCE.init(AppContextProvider.getContext(), channelKey)
        onReady()
    }

    /** Opens the chat for the user described by [info] (country, language, tier). */
    @JvmStatic
    fun openChat(activity: Activity, info: ZendeskInfo?) {
        if (activity.isFinishing || activity.isDestroyed) return
        ToastUtils.showToast(activity.getString(R.string.not_supported_coming_soon))
    }
}
