package unnamed

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

/**
 * The app's channels to the Flutter engine (FlutterEngineManager.ENGINE_ID), by channel name:
 * the theme and the user-info channels. They are made once per engine, when first asked for.
 */
object FlutterChannelRegistry {

    private var engine: FlutterEngine? = null
    private var channels: Map<String, Any> = emptyMap()

    @JvmStatic
    @Synchronized
    fun getChannels(): Map<String, Any> {
        val current = FlutterEngineCache.getInstance().get(FlutterEngineManager.ENGINE_ID)
        if (current == null) {
            engine = null
            channels = emptyMap()
        } else if (current !== engine) {
            engine = current
            channels = mapOf(
                ThemeChannel.CHANNEL_NAME to ThemeChannel(current),
                UserInfoChannel.CHANNEL_NAME to UserInfoChannel(current),
            )
        }
        return channels
    }
}
