/*
 * Fetches the Firebase messaging token asynchronously. When a user is logged in, it posts that
 * token, the session token and the platform to bindDeviceToken.
 */
package unnamed

import cn.com.torrovo.common.application.VauApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 推送初始化：取得本机的推送 token，已登录时与当前用户绑定
 */
object AppStartupInitializer {

    @JvmStatic
    fun init() {
        // Without a FirebaseApp, FirebaseMessaging.getInstance would throw, so push setup stops
        // here.
        if (FirebaseApp.getApps(VauApplication.context).isEmpty()) {
            LogUtil.e("AppStartupInitializer", "Firebase is not set up, push stays off")
            return
        }
        FirebaseMessaging.getInstance().token.addOnSuccessListener { deviceToken ->
            if (deviceToken.isNullOrEmpty() || !UserSession.isLoggedIn()) return@addOnSuccessListener
            val body = JSONObject()
                .put("token", UserSession.getToken())
                .put("deviceToken", deviceToken)
                .put("platform", "android")
                .toString()
                .toRequestBody("application/json".toMediaTypeOrNull())
            // Success is ignored and a failure is only logged. Nothing retries the binding.
            ApiClient.apiService().bindDeviceToken(body)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { error: Throwable -> LogUtil.e("AppStartupInitializer", "bind device token failed: ${error.message}") })
        }
    }
}
