package cn.com.torrovo.common.application

import android.app.Application
import android.content.Context

/**
 * 应用入口，持有全局 Context
 */
class VauApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        /**
         * Set in onCreate, before any activity, service or receiver of the app is created.
         */
        lateinit var context: Context
            private set
    }
}
