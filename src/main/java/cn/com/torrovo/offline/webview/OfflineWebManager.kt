/*
 * Serves WebView requests from offline package files on disk. interceptRequest finds the stored
 * OfflineConfigData whose rule matches the URL, asks pathResolver for a local path, and wraps that
 * file in a WebResourceResponse; it returns null when there is no offline copy. Configs are read
 * once from MMKV into configMap. init must run first, and applyConfig can later swap the resolver,
 * provider, reporter and flags. When an index.html is served, its URL is kept in lastUrl so that
 * onPageStart and onPageLoaded can report that page's load time.
 */
package cn.com.torrovo.offline.webview

import android.app.Activity
import android.content.Context
import android.webkit.WebResourceResponse
import cn.com.torrovo.offline.webview.info.OfflineConfigData
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import kotlin.properties.Delegates
import org.json.JSONObject
import unnamed.DefaultOfflineProvider
import unnamed.ExecutorHolder
import unnamed.JsonUtils
import unnamed.MimeTypeUtils
import unnamed.OfflineCallback
import unnamed.OfflineConfig
import unnamed.OfflineFallback
import unnamed.OfflineLoader
import unnamed.OfflineLoaderImpl
import unnamed.OfflineLogger
import unnamed.OfflinePathResolver
import unnamed.OfflineProvider
import unnamed.OfflineReporter
import unnamed.OfflineUrlResolver

object OfflineWebManager {

    internal var enabled: Boolean = true
    private var provider: OfflineProvider = DefaultOfflineProvider()
    internal var pathResolver: OfflinePathResolver = OfflineUrlResolver()
    /**
     * Set to the application context in init. Reading it before then throws IllegalStateException,
     * as Delegates.notNull does for an unassigned value.
     */
    private var mContext: Context by Delegates.notNull()

    internal var canUse: Boolean = false
    internal var reporter: OfflineReporter? = null
        get() = field

    private var channel: String = ""
    private var region: String = ""

    /**
     * Created when the object is first accessed, so MMKV has to be initialized before any member
     * here is touched.
     */
    private val kvStore: MMKV = MMKV.mmkvWithID("off_web")

    /** The stored config of each business type (JSON under its businessType). */
    internal val storage: MMKV
        get() = kvStore
    /**
     * Read once from the JSON kept under key_last_data_cache and keyed by business type. Any read
     * or decode error leaves the map empty rather than failing the object's initialization.
     */
    private val configMap: MutableMap<String, OfflineConfigData> = try {
        val mlg = kvStore.decodeString("key_last_data_cache", "")
        if (mlg.isNullOrBlank()) {
            mutableMapOf<String, OfflineConfigData>()
        }
        try {
            JsonUtils.decode(mlg, object : TypeToken<Map<String, OfflineConfigData>>() {}.type)
                ?: mutableMapOf()
        } catch (e: Exception) {
            e.printStackTrace()
            mutableMapOf()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        mutableMapOf()
    }

    private val lazyLoader: Lazy<OfflineLoader> = lazy { OfflineLoaderImpl() }
    private var initialized = false
    private var debug: Boolean = false
    private val callbacks = CopyOnWriteArrayList<OfflineCallback>()

    /**
     * Replaced by applyConfig only when the config supplies a non-null list.
     */
    private var pkgList : List<UpdatePkgDataBean> = mutableListOf()
    /**
     * Holds the URL whose index.html was last served offline. onPageLoaded reports timing only for
     * this URL and then clears it.
     */
    private var lastUrl = ""
    private var loadStartTime: Long = 0

    fun init(context: Context, config: OfflineConfig? = null) {
        // Only the first call takes effect and a later call ignores its config, so changes after
        // startup go through applyConfig.
        if (initialized) return
        initialized = true
        // The application context is kept rather than the given one, so this singleton does not
        // hold an Activity.
        mContext = context.applicationContext
        applyConfig(config)

        if (isDebug()) {
            OfflineLogger.log("offline", "init success ")
        }
    }


    fun applyConfig(config: OfflineConfig?) {
        if(config == null) return
        debug = config.isDebug()
        OfflineLogger.setDebug(debug)
        // A null part of the config leaves the current resolver, provider, package list or
        // reporter as it is. The flags, channel and region below are always overwritten.
        config.getPathResolver()?.let { pathResolver = it }
        config.getProvider()?.let { provider = it }
        // addAllAbsent skips callbacks already registered, so applying the same config twice does
        // not duplicate them.
        callbacks.addAllAbsent(config.getCallbacks())
        config.getPkgList()?.let { pkgList = it }
        config.getReporter()?.let { reporter = it }
        canUse = config.isCanUse()
        enabled = config.isEnabled()
        channel = config.getChannel()
        region = config.getRegion()
    }

    fun interceptRequest(activity: Activity?, url: String?): WebResourceResponse? {
        // Any of these gives no offline response: not yet initialized, switched off, no URL, or an
        // activity that is gone or closing.
        if (!initialized || !enabled || url.isNullOrEmpty() || activity == null || activity.isDestroyed || activity.isFinishing) {
            return null
        }
        try {
            val configBean = findConfig(url) ?: return null
            val assetPath = pathResolver.resolve(url, configBean) ?: return null

            if (isDebug()) {
                OfflineLogger.log("offline", "assetPath----->$assetPath" + "  url:$url")
            }
            // A blank path, or a resolver that returns the URL itself, means there is no local
            // copy for this request.
            if (assetPath.isBlank() || assetPath == url) {
                return null
            }

            val assetFile = File(assetPath)
            if (!assetFile.exists()) {
                // Only a missing entry page is reported, marking that the package matched but the
                // page is loaded online. Missing sub-resources return null silently.
                if (assetPath.endsWith("index.html")) {
                    reporter?.report(
                        "offline_new_online_req", JSONObject().apply {
                            put("businessType", configBean.businessType)
                            put("pkg_version", configBean.version)
                        }
                    )
                }
                return null
            }

            // The stream is not closed here; it is passed to the response for reading.
            val inputStream: InputStream =
                FileInputStream(assetFile)
            if (assetPath.endsWith("index.html")) {
                if (isDebug()) {
                    OfflineLogger.log("offline", "命中成功----->$assetPath ，url:$url")
                }
                // Remembered so that the matching onPageLoaded call can report this page's load
                // duration.
                lastUrl = url
                reporter?.report(
                    "offline_pkg_latest_use",
                    JSONObject().apply {
                        put("businessType", configBean.businessType)
                        put("pkg_version", configBean.version)
                    }
                )
            }

            // 根据 url 推断 MIME 类型，取不到时按后缀兜底
            var mimeType = MimeTypeUtils.getMimeType(url)
            // The type comes from the request URL, not the file path. For example, a URL ending in
            // app.js with no known type gets text/javascript, while other unknown types stay null.
            if (mimeType == null && url.endsWith(".js"))  mimeType = "text/javascript"
            if (mimeType == null && url.endsWith(".css"))  mimeType = "text/css"
            return WebResourceResponse(
                mimeType,
                "UTF-8",
                inputStream
            )
        } catch (e: Exception) {
            // Any failure, such as the file vanishing before it is opened, falls through to
            // returning null below.
            e.printStackTrace()
        }
        return null
    }

    internal fun getMContext(): Context {
        return mContext
    }

    internal fun getExecutor(): ExecutorService = ExecutorHolder.getExecutor()

    internal fun getProvider(): OfflineProvider = provider

    internal fun getLoader(): OfflineLoader = getLazyLoader()

    internal fun getFallback(): OfflineFallback? = null

    internal fun isDebug(): Boolean = debug

    internal fun isEnabled(): Boolean = enabled

    internal fun getPkgList() = pkgList

    internal fun isCanUse() : Boolean { return canUse }

    internal fun getCallbacks(): CopyOnWriteArrayList<OfflineCallback> = callbacks

    internal fun getKvStore() = kvStore

    internal fun getLazyLoader(): OfflineLoader {
        return lazyLoader.value
    }

    internal fun getConfigMap() = configMap

    internal fun findConfig(url: String?): OfflineConfigData? {
        if (url.isNullOrBlank()) return null
        configMap.ifEmpty { return null }
        // Returns the first config, in the map's iteration order, whose rule matches the URL. If
        // several configs match, the later ones are never used.
        for (v in configMap.values) {
            if (v.isMatch(url)) return v
        }
        return null
    }

    internal fun onPageStart() {
        lastUrl = ""
        // Clearing lastUrl here means a page not served offline during this load produces no
        // timing report.
        loadStartTime = System.currentTimeMillis()
    }

    internal fun onPageLoaded(url: String?) {
        // Only a page whose entry file was served since the last onPageStart is timed.
        if (url.isNullOrBlank() || url != lastUrl) return

        val config = findConfig(url)?:return
        reporter?.report(
            "offline_pkg_load_time",
            JSONObject().apply {
                put("businessType", config.businessType)
                put("pkg_version", config.version)
                // For example, onPageStart at 10000 ms and a load at 10450 ms give a load_duration
                // of 450.
                put("load_duration", System.currentTimeMillis() - loadStartTime)
            }
        )
        // Cleared so that a second load callback for the same page is not reported again.
        lastUrl = ""
        loadStartTime = 0L
    }

    internal fun getChannel(): String {
        return channel
    }

    internal fun getRegion(): String {
        return region
    }

    internal fun resetCanUse() {
        // Each business type's stored JSON is read back under its own key, marked unusable,
        // written back to MMKV and replaced in configMap, so the store and the map stay in step. A
        // key with no decodable data is left unchanged.
        for (key in configMap.keys) {
            try {
                val data = JsonUtils.decode(kvStore.decodeString(key, ""), OfflineConfigData::class.java)
                data?.let {
                    data.isCanUse = false
                    kvStore.encode(key, JsonUtils.encode(data))
                    configMap[key] = data
                }
            }catch (e:Exception){
                // A failing entry is logged and skipped, and the rest are still reset.
                e.printStackTrace()
            }
        }
    }
}
