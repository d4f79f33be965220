package unnamed

import android.app.Application
import cn.com.torrovo.common.application.VauApplication

/**
 * Hands out the application object to code that has no context of its own (view models, data
 * classes, toasts): the one that VauApplication keeps from its onCreate.
 */
object AppContextProvider {

    @JvmStatic
    fun getContext(): Application = VauApplication.context as Application
}
