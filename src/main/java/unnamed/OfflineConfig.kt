/*
 * Holds the settings of the offline web package module as fixed constructor values read through
 * getters. Alongside them are the small types the settings point to: path resolving, providers,
 * loaders, fallbacks, callbacks and event reporting. OfflineLogger prints debug logs only while a
 * volatile flag is on, and any thread may set it. ExecutorHolder hands out one shared pool of two
 * threads, created on first use.
 */
package unnamed

import cn.com.torrovo.offline.webview.UpdatePkgDataBean
import org.json.JSONObject

/**
 * 离线包（H5 本地资源）模块的配置：开关、渠道与地区、本地路径解析、资源提供方、回调与事件上报
 */
class OfflineConfig(
    private val debug: Boolean = false,
    private val enabled: Boolean = true,
    private val canUse: Boolean = false,
    private val channel: String = "",
    private val region: String = "",
    private val pathResolver: OfflinePathResolver? = null,
    private val provider: OfflineProvider? = null,
    private val callbacks: List<OfflineCallback> = emptyList(),
    private val pkgList: List<UpdatePkgDataBean>? = null,
    private val reporter: OfflineReporter? = null,
) {
    fun isDebug(): Boolean = debug

    fun isEnabled(): Boolean = enabled

    /**
     * Kept apart from isEnabled. It defaults to false, while enabled defaults to true.
     */
    fun isCanUse(): Boolean = canUse

    fun getChannel(): String = channel

    fun getRegion(): String = region

    fun getPathResolver(): OfflinePathResolver? = pathResolver

    fun getProvider(): OfflineProvider? = provider

    fun getCallbacks(): List<OfflineCallback> = callbacks

    fun getPkgList(): List<UpdatePkgDataBean>? = pkgList

    fun getReporter(): OfflineReporter? = reporter
}

/** 把页面地址换成本地离线包文件的路径；返回空或原地址表示走线上 */
interface OfflinePathResolver {
    fun resolve(oldUrl: String, configData: cn.com.torrovo.offline.webview.info.OfflineConfigData): String?
}

/** 离线包的来源（下载并保存离线包） */
interface OfflineProvider

/** 默认来源（离线包由 FileDownloader 下载） */
class DefaultOfflineProvider : OfflineProvider

/** 离线包的加载器 */
interface OfflineLoader

/** 默认加载器 */
class OfflineLoaderImpl : OfflineLoader

/** 离线包不可用时的兜底 */
interface OfflineFallback

/** 离线包状态变化的回调 */
interface OfflineCallback

/** 离线包事件上报（命中、回落线上、加载耗时） */
fun interface OfflineReporter {
    fun report(event: String, properties: JSONObject)
}

/** 离线包日志，仅调试时输出 */
object OfflineLogger {

    /**
     * Volatile so that a change made on one thread is seen by log calls on other threads.
     */
    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    @JvmStatic
    fun log(tag: String, message: String) {
        if (debug) android.util.Log.d(tag, message)
    }
}

/** 离线包后台任务共用的线程池 */
object ExecutorHolder {

    /**
     * Built on the first getExecutor call. With only two threads, further tasks wait in the pool's
     * queue.
     */
    private val pool: java.util.concurrent.ExecutorService by lazy {
        java.util.concurrent.Executors.newFixedThreadPool(2)
    }

    @JvmStatic
    fun getExecutor(): java.util.concurrent.ExecutorService = pool
}
