package unnamed

import org.json.JSONObject

/**
 * Records which date range a user filtered the history by.
 */
object TimeFilterTracker {
    fun track(selectedTimeType: String) {
        SensorsTracker.track("History_DateFilter_Click", JSONObject().put("time_range", selectedTimeType))
    }
}
