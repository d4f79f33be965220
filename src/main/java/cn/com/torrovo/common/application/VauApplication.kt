package cn.com.torrovo.common.application

import android.app.Application
import android.content.Context
import cn.com.torrovo.util.opt.AppStartMonitor
import cn.com.torrovo.util.opt.PerfTraceUtil

/**
 * 应用入口，持有全局 Context
 */
class VauApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // 冷启动：Application 创建 -> SplashActivity 创建
        AppStartMonitor.getInstance(this)?.register(this)
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Start_AppCreate_SplashCreate)
    }

    companion object {
        /**
         * Set in onCreate, before any activity, service or receiver of the app is created.
         */
        lateinit var context: Context
            private set
    }
}
