/*
 * Runs startup initialisation once per process, guarded by a flag; the only step registers
 * AppStartMonitor with the application context.
 */
package cn.com.torrovo.util

import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.util.opt.AppStartMonitor

/**
 * 启动页创建时的初始化；同一进程只做一次
 */
object StartupHelper {

    private var initialized = false

    fun init() {
        if (initialized) return
        initialized = true
        // 冷启动监控：之后每个页面的创建都交给 OptHelper 与 PerfTraceUtil 记录
        AppStartMonitor.getInstance(VauApplication.context)?.register(VauApplication.context)
    }
}
