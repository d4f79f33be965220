/*
 * A RecyclerView that shows up to four slot items in a four-column grid and turns a tap on a slot
 * into navigation plus an analytics event. setData hides the view for a null or empty list;
 * otherwise it passes the first four entries to a lazily built adapter, which reports taps back
 * through onItemClick. On a tap, the slot's route is parsed as a URI and must use the "vantage"
 * scheme. The host then decides the action: open a web page, post a tab-switch event, switch to
 * the home promo tab, or fall back to Initializer.
 */
package cn.com.torrovo.trade.view

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.trade.KingKongSolt
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.page.html.NewHtmlActivity
import org.json.JSONObject
import org.greenrobot.eventbus.EventBus
import unnamed.Initializer
import unnamed.KingKongAdapter
import unnamed.LogUtil
import unnamed.OnItemClickListener
import unnamed.SensorsTracker
import unnamed.TabNavigator
import unnamed.hostActivity

class KingKongGroupView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attributeSet, defStyleAttr), OnItemClickListener {

    /**
     * Resolved lazily on first access and then cached; if it resolves to null, every later click
     * does nothing.
     */
    private val mActivity by lazy { hostActivity() }

    private val mAdapter by lazy {
        val adapter = KingKongAdapter()
        // Registers this view as the click listener, so taps on adapter items come back into
        // onItemClick.
        adapter.setOnItemClickListener(this)
        return@lazy adapter
    }

    init {
        // Four columns match the four-item cap in setData, so the items fill a single row.
        this.layoutManager = GridLayoutManager(context, 4)
        this.adapter = mAdapter
    }

    fun setData(dataList: List<KingKongSolt?>?) {
        // A null or empty list hides the grid and leaves the adapter's previous list in place.
        if (dataList.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        // take(4) caps the display: with six slots, only the first four are shown; null entries
        // inside the list are passed through unchanged.
        mAdapter.setList(dataList.take(4))
        visibility = VISIBLE
    }

    override fun onItemClick(any: Any?): Unit? {
        // Items that are not KingKongSolt, or a missing host activity, end the click with no
        // navigation and no tracking.
        if (any !is KingKongSolt || mActivity == null) return null
        jumpToRoute(mActivity, any.jumpRoute)
        // Tracking runs after the jump attempt whether or not the route was usable; a null code is
        // sent as an empty icon name.
        SensorsTracker.track(
            "App_home_icon_click",
            JSONObject().apply { put("iconname", any.code ?: "") })
        return null
    }

    companion object {
        private const val TAG = "KingKongGroupView"

        private fun jumpToRoute(activity: Activity?, jumpRoute: String?) {
            if (activity == null || jumpRoute.isNullOrEmpty()) {
                LogUtil.d(TAG, "activity is null or jumpRoute isNullOrEmpty")
                return
            }
            LogUtil.d(TAG, "jumpRoute:$jumpRoute")
            // runCatching turns any exception from parsing or from the host handlers into a log
            // line, so a malformed route does not crash the click.
            runCatching {
                val uri = Uri.parse(jumpRoute)
                // 验证 scheme
                if (uri.scheme != "vantage") {
                    LogUtil.d(TAG, "scheme:${uri.scheme} error ")
                    // This return leaves jumpToRoute itself, since runCatching's lambda is
                    // inlined.
                    return
                }
                when (uri.host) {
                    "webView" -> {
                        handleWebViewHost(activity, uri)
                    }

                    "discover" -> {
                        handleDiscoverTab(uri)
                    }

                    "home" -> {
                        handleHomeHost(activity, uri)
                    }

                    else -> {
                        // Unrecognised hosts are still opened by passing the full route string to
                        // Initializer; the warning is logged only afterwards.
                        Initializer.create(activity, jumpRoute).open()
                        LogUtil.w(TAG, "host:${uri.host} error ")
                    }
                }
            }.onFailure {
                LogUtil.d(TAG, "jumpRoute is Error")
            }
        }

        private fun handleWebViewHost(activity: Activity, uri: Uri) {
            val url = uri.getQueryParameter("url")
            // A missing or empty url query parameter only logs; no page is opened.
            if (url.isNullOrEmpty()) {
                LogUtil.d(TAG, "url is null")
            } else {
                NewHtmlActivity.startPage(activity, url)
            }
        }

        private fun handleDiscoverTab(uri: Uri) {
            // The tab query parameter picks which StickyEvent is posted; for example "tab=live"
            // posts main_show_signals_item_live, while a missing or unknown tab only logs a
            // warning.
            when (val tab = uri.getQueryParameter("tab")) {
                "news" -> {
                    EventBus.getDefault()
                        .post(StickyEvent("main_show_signals_item_four_seven"))
                }

                "live" -> {
                    EventBus.getDefault()
                        .post(StickyEvent("main_show_signals_item_live"))
                }

                "calendar" -> {
                    EventBus.getDefault()
                        .post(StickyEvent("main_show_signals_item_calendar"))
                }

                "analyze" -> {
                    EventBus.getDefault().post(
                        StickyEvent("main_show_signals_item_analyses")
                    )
                }

                "stTrade" -> {
                    EventBus.getDefault().post(
                        StickyEvent("main_show_signals_item_copy_trade")
                    )
                }

                else -> {
                    LogUtil.w(TAG, "tab is $tab not support")
                }
            }

        }

        private fun handleHomeHost(activity: Activity, uri: Uri) {
            // Only the exact path "/activity" switches to the promo tab; any other home route,
            // including one with no path, is reopened through Initializer with the whole URI
            // string.
            if (uri.path == "/activity") {
                TabNavigator.switchTab("HomePromoTab")
            } else {
                Initializer.create(activity, uri.toString()).open()
            }
        }
    }
}
