package unnamed

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * One method channel to the Flutter side: the channel and its name, the methods it answers
 * ([canHandle]) and the handling of one call from Dart with its map arguments.
 */
abstract class MethodChannelHandler {

    abstract fun channel(): MethodChannel

    abstract fun channelName(): String

    abstract fun onMethodCall(methodCall: MethodCall, args: Map<String?, Any?>?, result: MethodChannel.Result)

    abstract fun canHandle(name: String?): Boolean
}
