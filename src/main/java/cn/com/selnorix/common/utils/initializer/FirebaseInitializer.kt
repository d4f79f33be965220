/*
 * Startup initializer with no dependencies whose create step hands the context to a private setup
 * method; no other initializer shown here depends on it.
 */
package cn.com.selnorix.common.utils.initializer

import android.content.Context
import androidx.startup.Initializer
import java.util.Collections

class FirebaseInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initFirebase(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return Collections.emptyList()
    }

    private fun initFirebase(context: Context) {
    }
}
