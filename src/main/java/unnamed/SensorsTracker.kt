/*
 * Forwards analytics to the Sensors SDK singleton: events with optional properties, a login ID
 * that ties the anonymous user to an account, and user properties. Null or empty IDs are skipped
 * rather than sent.
 */
package unnamed

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * 神策埋点：事件、登录 ID 与用户属性交给 Sensors SDK
 */
object SensorsTracker {

    private val api: SensorsDataAPI
        get() = SensorsDataAPI.sharedInstance()

    @JvmStatic
    @JvmOverloads
    fun track(eventName: String, properties: JSONObject? = null) {
        api.track(eventName, properties)
    }

    /** The same event, with its properties given as a map. */
    @JvmStatic
    fun track(eventName: String, properties: Map<String, Any?>) {
        track(eventName, JSONObject(properties))
    }

    /** 以邮件事件 ID 作为登录 ID 关联匿名用户 */
    @JvmStatic
    fun login(loginId: String?) {
        if (!loginId.isNullOrEmpty()) api.login(loginId)
    }

    /** 登录、注册后关联用户并写入用户属性 */
    @JvmStatic
    fun setUserProfile(userTel: String?, email: String?, emailEventId: String?, crmUserId: String?) {
        login(emailEventId)
        // Only the non-null values are written; with all three null, an empty property set is
        // still sent.
        api.profileSet(JSONObject().apply {
            userTel?.let { put("phone", it) }
            email?.let { put("email", it) }
            crmUserId?.let { put("crm_user_id", it) }
        })
    }

    @JvmStatic
    fun setCrmUserId(crmUserId: String?) {
        // Unlike setUserProfile, this skips an empty ID.
        if (!crmUserId.isNullOrEmpty()) api.profileSet("crm_user_id", crmUserId)
    }

    /** 离开页面时立即上报已记录的事件 */
    @JvmStatic
    fun flush() {
        api.flush()
    }
}
