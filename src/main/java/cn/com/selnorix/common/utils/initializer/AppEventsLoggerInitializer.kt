/*
 * Registers an androidx.startup initializer that starts AppEventsSdk with the application object,
 * and lists FaceBookInitializer as a dependency so Startup runs that one first.
 */
package cn.com.selnorix.common.utils.initializer

import android.content.Context
import androidx.startup.Initializer
import cn.com.selnorix.common.application.VauApplication
import unnamed.AppEventsSdk

class AppEventsLoggerInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initAppEvents(context)
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf<Class<out Initializer<*>>>().apply {
            add(FaceBookInitializer::class.java)
        }
    }

    private fun initAppEvents(context: Context) {
        // The cast assumes the application class is VauApplication; any other application class
        // makes this cast throw.
        AppEventsSdk.init(context.applicationContext as VauApplication)
    }
}
