package cn.com.torrovo.page.html

import android.os.SystemClock
import org.json.JSONObject
import unnamed.SensorsTracker

/**
 * Reports what happens on an H5 page: opened, loaded, failed, closed, and each call the page makes
 * into the app's JavaScript interface. Only the path of a url is sent, since the query carries
 * session tokens.
 */
class PageEventTracker {

    enum class PageEventType(val eventName: String) {
        OPEN_PAGE("open_page"),
        LOAD_SUCCESS("load_success"),
        LOAD_FAIL("load_fail"),
        CLOSE_PAGE("close_page"),
        JS_INTERFACE("js_interface"),
    }

    private var pageUrl: String = ""
    private var openTime = 0L

    /**
     * The page's url, used when an event passes none.
     */
    fun bind(url: String?) {
        pageUrl = url.orEmpty()
    }

    fun track(client: PageEventType, url: String? = null, name: String? = null) {
        val now = SystemClock.elapsedRealtime()
        if (client == PageEventType.OPEN_PAGE) {
            openTime = now
            if (!url.isNullOrEmpty()) pageUrl = url
        }
        val json = JSONObject()
        json.put("event_type", client.eventName)
        json.put("page_url", (url ?: pageUrl).substringBefore("?"))
        if (!name.isNullOrEmpty()) json.put("name", name)
        // Load results and closing carry the time since the page was opened.
        if (client != PageEventType.OPEN_PAGE && client != PageEventType.JS_INTERFACE && openTime > 0) {
            json.put("duration_ms", now - openTime)
        }
        SensorsTracker.track("App_H5_Page_Event", json)
    }
}
