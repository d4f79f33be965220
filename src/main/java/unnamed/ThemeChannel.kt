/*
 * Pushes the app's current theme to Flutter over a method channel on the engine's Dart executor;
 * nothing here sends it unless syncTheme is called.
 */
package unnamed

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Flutter 页面的主题通道：切换深色/浅色主题后把当前主题推给 Flutter 端
 */
class ThemeChannel(flutterEngine: FlutterEngine) {

    private val channel = MethodChannel(flutterEngine.dartExecutor, CHANNEL_NAME)

    fun syncTheme() {
        val info = JSONObject()
        info.put("isDark", ThemeHelper.isDarkTheme())
        // Sends the same state twice, isDark and styleState 1 for dark or 0 for light, as one JSON
        // string.
        info.put("styleState", if (ThemeHelper.isDarkTheme()) 1 else 0)
        channel.invokeMethod("syncTheme", info.toString())
    }

    companion object {
        const val CHANNEL_NAME = "app_get_theme_method"
    }
}
