/*
 * Startup initializer with no dependencies that starts the Zendesk Chat singleton with the
 * application context and the key returned by FeatureFlags.getZopimKey().
 */
package cn.com.selnorix.common.utils.initializer

import android.content.Context
import androidx.startup.Initializer
import java.util.Collections
import unnamed.FeatureFlags
import zendesk.chat.Chat

class ZopimChatInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initZopim(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return Collections.emptyList()
    }

    private fun initZopim(context: Context) {
        Chat.INSTANCE.init(context, FeatureFlags.getZopimKey())
    }
}
