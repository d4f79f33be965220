/*
 * Pushes the logged-in user's details and the current account's details to the Dart side over a
 * method channel. syncUserInfo reads every value fresh from UserSession, packs the values into a
 * JSON object, and sends it as a string. Nothing here sends updates on its own, so it has to be
 * called after each session change.
 */
package unnamed

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

/**
 * Flutter 页面的用户信息通道：登录、登出、切换账户后把当前用户与账户信息推给 Flutter 端
 */
class UserInfoChannel(flutterEngine: FlutterEngine) {

    /**
     * Bound to the engine's Dart executor under CHANNEL_NAME. The Dart side has to listen on the
     * same name.
     */
    private val channel = MethodChannel(flutterEngine.dartExecutor, CHANNEL_NAME)

    fun syncUserInfo() {
        val info = JSONObject()
        // isLogin is a JSON boolean. The other fields are strings, and an unset one is "" because
        // of how UserSession reads its values.
        info.put("isLogin", UserSession.isLoggedIn())
        info.put("token", UserSession.getToken())
        info.put("userId", UserSession.getUserId())
        info.put("userName", UserSession.getUserName())
        info.put("userNick", UserSession.getUserNick())
        info.put("userPic", UserSession.getUserPic())
        info.put("email", UserSession.getEmail())
        info.put("accountId", UserSession.getAccountId())
        info.put("accountType", UserSession.getAccountType())
        info.put("serverId", UserSession.getServerId())
        // Sent under the key "currency" but read through getCurrencyType, which reads the same
        // stored value as getCurrency.
        info.put("currency", UserSession.getCurrencyType())
        // The argument is the JSON text, not a map, so the Dart handler has to decode it.
        channel.invokeMethod("syncUserInfo", info.toString())
    }

    companion object {
        const val CHANNEL_NAME = "app_userInfo_method"
    }
}
