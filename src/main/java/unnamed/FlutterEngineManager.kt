package unnamed

import android.app.Application
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

/**
 * 预热并缓存 Flutter 引擎，Flutter 页面共用同一个引擎
 */
object FlutterEngineManager {

    const val ENGINE_ID = "main_engine"

    /** 引擎已创建并放入缓存 */
    @JvmStatic
    fun isInitialized(): Boolean = FlutterEngineCache.getInstance().contains(ENGINE_ID)

    @JvmStatic
    fun initialize(application: Application, onReady: (FlutterEngine) -> Unit) {
        val cache = FlutterEngineCache.getInstance()
        val engine = cache.get(ENGINE_ID) ?: FlutterEngine(application).also { cache.put(ENGINE_ID, it) }
        onReady(engine)
    }
}
