package cn.com.torrovo

import android.content.Context
import android.os.Looper
import cn.com.torrovo.common.storage.SpManager
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertNotNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AccountSessionManager
import unnamed.AccountState
import unnamed.AppConfig
import unnamed.DomainCache
import unnamed.DomainConfig
import unnamed.ViewClickUtils
import unnamed.SpStorage
import unnamed.UserSession

/**
 * The trading server's stand-in for tests: a local MockWebServer that answers each path with the
 * JSON a test gives it (404 for any other path). [start] points DomainConfig at it.
 */
object ServerStandIn {
    private val answers = ConcurrentHashMap<String, String>()
    private val requests = LinkedBlockingQueue<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl?.encodedPath.orEmpty()
                // The answer is taken before the request is seen, so a test that changes it on seeing the request changes the next one's.
                val body = answers.entries.firstOrNull { path.endsWith(it.key) }?.value
                requests.add(request)
                body ?: return MockResponse().setResponseCode(404)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
            }
        }
        start()
    }

    fun start() {
        answers.clear()
        requests.clear()
        System.setProperty("torrovo.server", server.url("/").toString())
        DomainConfig.clear()
        // The app's stores open their SharedPreferences once, from the first test's Application, and
        // keep that copy (with every earlier test's values) when Robolectric gives each test a fresh
        // one: point each at this test's file.
        reopenPrefs(SpManager, "sp", "vau_sp")
        reopenPrefs(UserSession, "prefs", "user_session")
        reopenPrefs(AppConfig, "prefs", "app_config")
        reopenPrefs(DomainCache.instance, "prefs", "domain_cache")
        SpStorage::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(SpStorage, null)
        // The event bus outlives the test: a sticky event (e.g. "show the open positions tab") would
        // reach the next test's screens.
        EventBus.getDefault().removeAllStickyEvents()
        // The refresh timer's next tick went with the last test's looper, so it would never tick
        // again; the products, orders and account figures are the last test's.
        AccountSessionManager.getInstance().clear()
        AccountState.reInit()
        // Taps are throttled against the last tap's clock time, which the last test's clock set; the test
        // clock starts near 0, where a device's has long run, so the first tap must not count as repeated.
        ViewClickUtils::class.java.getDeclaredField("lastNoRepeatTime").apply { isAccessible = true }.setLong(ViewClickUtils, Long.MIN_VALUE / 2)
        // The same for the actions throttled by their last run's clock time (the chart's turn to landscape).
        (Class.forName("unnamed.TradeViewExtKt").getDeclaredField("throttleTimes").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Sets the `by lazy` SharedPreferences [property] of [owner], once opened, to this test's file [name]. */
    private fun reopenPrefs(owner: Any, property: String, name: String) {
        val lazy = owner.javaClass.getDeclaredField("$property\$delegate").apply { isAccessible = true }.get(owner) as Lazy<*>
        if (lazy.isInitialized()) lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(lazy, RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE))
    }

    fun answer(path: String, json: String) {
        answers[path] = json
    }

    /** Waits for the app's request to [path], then runs the main looper until [done] holds, and fails if it never does. */
    fun awaitRequest(path: String, done: () -> Boolean = { true }): RecordedRequest {
        var request: RecordedRequest? = null
        var end = System.currentTimeMillis() + 10_000
        while (request?.requestUrl?.encodedPath?.endsWith(path) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            request = requests.poll(20, TimeUnit.MILLISECONDS) ?: request
        }
        assertNotNull("no request to $path", request?.takeIf { it.requestUrl!!.encodedPath.endsWith(path) })
        end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return request!!
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("the answer to $path never showed")
    }
}

/** Every event that [model] sends from now on, in order. */
fun collectEvents(model: cn.com.torrovo.common.mvvm.base.BaseViewModel): List<Any?> {
    val events = java.util.Collections.synchronizedList(mutableListOf<Any?>())
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined).launch {
        model.eventFlow.collect { events.add(it) }
    }
    return events
}

/** The first view of [type] in [view]'s tree. */
fun <T> find(view: android.view.View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
    return null
}

/** Runs the main looper until [found] gives a value (work hops through background threads). */
fun <T> waitFor(found: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    var value = found()
    while (value == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(20)
        value = found()
    }
    return value!!
}

/** Lays [root] out on a 1080x4000 screen, as its window would, and runs the main looper for [settle] (at least what the layout posts). */
fun layOut(root: android.view.View, settle: java.time.Duration = java.time.Duration.ZERO): android.view.View {
    root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
        android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 4000)
    shadowOf(Looper.getMainLooper()).idleFor(settle)
    return root
}

/** The shown text view under [view] whose text is [text]. */
fun find(view: android.view.View, text: String): android.view.View? {
    if (view is android.widget.TextView && view.text.toString() == text && view.isShown) return view
    if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
    return null
}

/** Types [code] into the code cells of [view] as the keyboard would. */
fun typeCode(view: cn.com.torrovo.common.view.PasswordView, code: String) {
    val input = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<android.widget.EditText>().single()
    input.setText(code)
    shadowOf(Looper.getMainLooper()).idle()
}

fun textShown(root: android.view.View, text: String): Boolean = find(root, text) != null

/** The nearest clickable view around the text [text] shown under [root]. */
fun clickableWithText(root: android.view.View, text: String): android.view.View {
    var view: android.view.View? = find(root, text) ?: throw AssertionError("no view shows $text")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? android.view.View
    return view ?: throw AssertionError("nothing clickable around $text")
}

/** Lays the screen out, clicks the view that shows [text] (or the nearest clickable parent) once it shows, and runs what follows. */
fun clickText(root: android.view.View, text: String) {
    waitFor { find(layOut(root), text) }
    clickableWithText(layOut(root), text).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
}

/** Clicks [view] once the screen's repeat-click guard has let time pass. */
fun click(view: android.view.View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The row at [position] of [list], once the list has laid out its rows. */
fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
    val end = System.currentTimeMillis() + 5_000
    do {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
    } while (System.currentTimeMillis() < end)
    throw AssertionError("no row $position of ${list.adapter?.itemCount} (${list.width}x${list.height}, ${list.visibility}, ${list.isAttachedToWindow}, ${list.childCount})")
}

fun json(body: String): Map<*, *> = com.google.gson.Gson().fromJson(body, Map::class.java)

/** Signs in the copy-trading account a-3 (user st-3). */
fun signInCopyTrading() {
    UserSession.setToken("tk")
    UserSession.setAccountId("a-3")
    UserSession.setStUserId("st-3")
}

/** Signs in the trading account 880011 and lists EURUSD (5 digits, 0.01 lot steps, a lot of 100,000) in the quote store, as the product list and a tick leave it. */
fun marketWithEurUsd(): cn.com.torrovo.data.init.ShareProductData {
    UserSession.setAccountNo("880011")
    UserSession.setToken("tk")
    val product = cn.com.torrovo.data.init.ShareProductData().apply {
        symbol = "EURUSD"; baseSymbol = "EURUSD"; enable = "2"; digits = 5; bid = 1.10012f; ask = 1.10025f
        minVolume = "0.01"; stepVolume = "0.01"; contractSize = "100000"; stopLossMode = "forex"; profitCurrency = "USD"
    }
    unnamed.ShareMarketManager.getProductGroups().add(cn.com.torrovo.data.init.ShareProductGroupsData("Forex", mutableListOf(product)))
    unnamed.ShareMarketManager.getProductList().add(product)
    return product
}

/** Empties the quote store, which every test in this process shares. */
fun clearMarket() {
    unnamed.ShareMarketManager.getProductGroups().clear()
    unnamed.ShareMarketManager.getProductList().clear()
    unnamed.ShareMarketManager.getAccountInfo().freeMargin = 0.0
    unnamed.ShareMarketManager.getStAccountInfo().freeMargin = 0.0
}

/** The k-line screen of [symbol] as a symbol's row opens it, with its chart page laid out; kept in [screens]. */
fun openChart(screens: MutableList<org.robolectric.android.controller.ActivityController<*>>, symbol: String = "EURUSD"): cn.com.torrovo.trade.activity.KLineActivity {
    val intent = android.content.Intent(RuntimeEnvironment.getApplication(), cn.com.torrovo.trade.activity.KLineActivity::class.java)
        .putExtra("param_product_name", symbol)
    val chart = org.robolectric.Robolectric.buildActivity(cn.com.torrovo.trade.activity.KLineActivity::class.java, intent)
        .setup().also { screens.add(it) }.get()
    waitFor { chart.findViewById<android.view.View>(R.id.orderView) }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    return chart
}

/** Taps the chart's buy or sell [button] in standard mode; returns the main screen it starts, showing the Trade tab's ticket. */
fun ticketFromChart(chart: android.app.Activity, button: Int, screens: MutableList<org.robolectric.android.controller.ActivityController<*>>): MainActivity {
    chart.findViewById<android.view.View>(button).performClick()
    ServerStandIn.awaitRequest("hasFunctionPermissionAndLevels") { shadowOf(chart).peekNextStartedActivity() != null }
    val intent = shadowOf(chart).nextStartedActivity
    org.junit.Assert.assertEquals(MainActivity::class.java.name, intent?.component?.className)
    val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens.add(it) }.get()
    waitFor { find(main.window.decorView, cn.com.torrovo.trade.view.OpenOrderView::class.java)?.takeIf { it.isShown } }
    return main
}

/** The Trade tab of a new main screen (kept in [screens]), opened from the bottom bar once the server grants trading. */
fun openTradeTab(screens: MutableList<org.robolectric.android.controller.ActivityController<*>>): androidx.fragment.app.Fragment {
    ServerStandIn.answer("profile/hasFunctionPermissionAndLevels", """{"code":"200","data":{"hasPermission":true}}""")
    val main = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
    val shell = main.supportFragmentManager.findFragmentByTag(main.mainFragmentTag) as MainFragment
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    shell.binding.mainTabLayout.mBinding.tabTrades.performClick()
    val trade = waitFor { shell.childFragmentManager.findFragmentByTag("fragment2")?.takeIf { it.isVisible } }
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    return trade
}

/** One k-line candle as the server's k-line query answers it. */
fun candle(time: Long, open: Float, high: Float, low: Float, close: Float, prevClose: Double?) =
    org.json.JSONObject().put("timestamp", time.toString()).put("open", open.toDouble()).put("high", high.toDouble())
        .put("low", low.toDouble()).put("close", close.toDouble()).apply { if (prevClose != null) put("prevClose", prevClose) }

/** The screen of [type] that the app started last (other screens started meanwhile are passed over), created and shown. */
fun <T : android.app.Activity> opened(type: Class<T>): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val intent = waitFor { generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name } }
    return org.robolectric.Robolectric.buildActivity(type, intent).setup().get()
}

/** A copied strategy's orders screen (portfolio pf-1, open), as the copy-trading tab opens it, with [item] of its manage menu tapped. */
fun tapCopyManageItem(item: Int): cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity {
    val orders = android.content.Intent(RuntimeEnvironment.getApplication(), cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity::class.java)
        .putExtra("data_strategy", cn.com.torrovo.trade.st.StrategyOrderBaseData().apply {
            signalStrategyId = "s1"; portfolioId = "pf-1"; type = cn.com.torrovo.data.enums.EnumStrategyFollowState.OPEN
        })
    val activity = org.robolectric.Robolectric.buildActivity(cn.com.torrovo.trade.st.activity.StStrategyOrdersActivity::class.java, orders).setup().get()
    click(activity.findViewById(R.id.tvNext))
    click(clickableWithText(activity.window.decorView, activity.getString(item)))
    return activity
}
