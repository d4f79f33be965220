/*
 * Sends app events and the user's identity to Firebase Analytics. The Map and JSONObject overloads
 * turn each entry into a Bundle through putValue and then pass it to the Bundle overload, so every
 * event reaches Firebase through the same logEvent call. login and setSuperProperties attach the
 * user id and default parameters to later events, and logout clears both.
 */
package unnamed

import android.os.Bundle
import cn.com.torrovo.common.application.VauApplication
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject

/**
 * 埋点：事件交给 Firebase Analytics
 */
object AnalyticsTracker {

    /**
     * Looked up again on each access with the application context rather than held in a field.
     */
    private val analytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(VauApplication.context)

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Bundle? = null) {
        analytics.logEvent(name, params)
    }

    @JvmStatic
    fun logEvent(name: String, params: Map<String, Any?>) {
        // A null map value is stored as a null string, not dropped.
        logEvent(name, Bundle().apply { params.forEach { (key, value) -> putValue(key, value) } })
    }

    @JvmStatic
    fun logEvent(name: String, params: JSONObject) {
        logEvent(name, Bundle().apply { params.keys().forEach { key -> putValue(key, params.opt(key)) } })
    }

    /** 登录后关联用户 ID */
    @JvmStatic
    fun login(userId: String?) {
        analytics.setUserId(userId)
    }

    @JvmStatic
    fun logout() {
        analytics.setUserId(null)
        // Without this, is_login and account_type from setSuperProperties would keep being
        // attached after logout.
        analytics.setDefaultEventParameters(null)
    }

    /** 之后的每个事件都带上登录状态与账户类型 */
    @JvmStatic
    fun setSuperProperties(loggedIn: Boolean) {
        analytics.setDefaultEventParameters(Bundle().apply {
            // Sent as the text "1" or "0", not as a boolean.
            putString("is_login", if (loggedIn) "1" else "0")
            putString("account_type", UserSession.getAccountType())
        })
    }

    private fun Bundle.putValue(key: String, value: Any?) {
        when (value) {
            // JSONObject.NULL counts as null. Int widens to Long and Float to Double, so 3 arrives
            // as 3L. Booleans and any other value are stored as text, e.g. true as "true".
            null, JSONObject.NULL -> putString(key, null)
            is Int -> putLong(key, value.toLong())
            is Long -> putLong(key, value)
            is Float -> putDouble(key, value.toDouble())
            is Double -> putDouble(key, value)
            is Boolean -> putString(key, value.toString())
            else -> putString(key, value.toString())
        }
    }
}
