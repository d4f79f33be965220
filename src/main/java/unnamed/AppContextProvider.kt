package unnamed

import android.app.Application

/**
 * Hands out the application object to code that has no context of its own (view models, data
 * classes, toasts). The application registers itself with [init] when it is created.
 */
object AppContextProvider {

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getContext(): Application =
        application ?: throw IllegalStateException("AppContextProvider.init() has not been called")
}
