/*
 * Startup initializer with no dependencies whose create step passes the context to a private setup
 * method; AppEventsLoggerInitializer lists it, so Startup runs it first.
 */
package cn.com.selnorix.common.utils.initializer

import android.content.Context
import androidx.startup.Initializer
import java.util.Collections

class FaceBookInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initFacebook(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return Collections.emptyList()
    }

    private fun initFacebook(context: Context) {
    }

}
