package unnamed

import android.app.Activity
import cn.com.torrovo.data.msg.ZendeskInfo
import zendesk.chat.Chat

/**
 * The live chat with customer service. The chat service is set up with the account key of the
 * user's channel; a chat opens for the signed-in visitor, with the department of their country.
 */
object ChatHelper {

    /** Sets the chat service up for [channelKey], then runs [onReady]. */
    @JvmStatic
    fun initChannel(channelKey: String, onReady: () -> Unit) {
        Chat.INSTANCE.init(AppContextProvider.getContext(), channelKey)
        onReady()
    }

    /** Opens the chat for the user described by [info] (identity token, country). */
    @JvmStatic
    fun openChat(activity: Activity, info: ZendeskInfo?) {
        if (activity.isFinishing || activity.isDestroyed) return
        Chat.INSTANCE.setIdentity(info?.userJWT.orEmpty())
        Chat.INSTANCE.setDepartment(info?.countryName.orEmpty())
        Chat.INSTANCE.openConversation(activity)
    }
}
