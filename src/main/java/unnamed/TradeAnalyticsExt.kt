package unnamed

import org.json.JSONObject

/** Reports [event] with [properties] to the analytics service. */
fun sensorsAnalysis(event: String, properties: Map<String, Any?>) {
    SensorsTracker.track(event, JSONObject().apply { properties.forEach { (k, v) -> put(k, v ?: "") } })
}
