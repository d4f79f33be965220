/*
 * Turns key–value pairs into a JSONObject for SensorsTracker, and maps card level and proof
 * statuses to the strings the events report.
 */
package unnamed

import org.json.JSONObject

/**
 * 卡片业务埋点：事件与属性交给神策（[SensorsTracker]）
 */
object Tracker {

    @JvmStatic
    fun track(eventName: String, vararg properties: Pair<String, Any?>) {
        val json = JSONObject()
        // A null value is put as JSONObject.NULL, so the key stays in the event rather than being
        // removed.
        properties.forEach { (key, value) -> json.put(key, value ?: JSONObject.NULL) }
        SensorsTracker.track(eventName, json)
    }

    /** 卡片等级 "3" 为 VIP 卡 */
    @JvmStatic
    fun cardTypeOf(level: String?): String = if (level == "3") "VIP" else "Standard"

    /** 身份证明（POI）与资金来源证明（POF）的状态，如 "2_1" */
    @JvmStatic
    fun poiStatusOf(poiStatus: String?, pofStatus: String?): String = "${poiStatus.ifNull()}_${pofStatus.ifNull()}"
}
