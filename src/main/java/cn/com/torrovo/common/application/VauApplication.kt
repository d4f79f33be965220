package cn.com.torrovo.common.application

import android.app.Application
import android.content.Context
import cn.com.torrovo.util.opt.PerfTraceUtil
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import unnamed.Initializer
import unnamed.NetworkStatusHolder

/**
 * 应用入口，持有全局 Context
 */
class VauApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // 冷启动的两段计时：到启动页创建、到交易页首帧
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Start_AppCreate_SplashCreate)
        PerfTraceUtil.startTrace(PerfTraceUtil.StartTrace.Perf_v6_Start_AppCreate_TradeFirst)
        // 路由
        Initializer.init(this)
        // 离线 H5 包的配置存储
        MMKV.initialize(this)
        // 网络恢复时通知（版本检查等）
        NetworkStatusHolder.register(this)
        // 下拉刷新的头部：没有头部的 SmartRefreshLayout.autoRefresh() 只回弹，不刷新
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
    }

    companion object {
        /**
         * Set in onCreate, before any activity, service or receiver of the app is created.
         */
        lateinit var context: Context
            private set
    }
}
