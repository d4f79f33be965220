package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.math.RoundingMode
import java.util.UUID

// ---- the account as the order pages check it ----

/** Nobody is logged in: the pages show the guest state. */
fun isGuestMode(): Boolean = !UserSession.isLoggedIn()

fun isLoggedIn(): Boolean = UserSession.isLoggedIn()

fun isLoggedOutState(): Boolean = !UserSession.isLoggedIn()

/** No trading account is attached to the session yet. */
fun isAccountStateEmpty(): Boolean = UserSession.getAccountType().isEmpty()

/** A live account: neither demo ("1") nor copy trading ("3"). */
fun isRealAccount(): Boolean = UserSession.isLoggedIn() && !UserSession.isDemo() && !UserSession.isStAccount()

/** Order volumes are entered as an amount of money ("2") rather than in lots ("1"). */
object TradeSettings {
    fun isVolumeAmountMode(): Boolean =
        AppContextProvider.getContext().getSharedPreferences("vau_sp", Context.MODE_PRIVATE)
            .getString("open_position_unit", "1") == "2"
}

object VolumeAmountConfig {
    fun isEnabled(): Boolean = TradeSettings.isVolumeAmountMode()
}

// ---- analytics properties ----

/** The account type reported with trade events: "-", "Copy_trading", "Demo" or "Live". */
object TradeSensorsHelper {
    fun getTradeType(): String = when {
        !UserSession.isLoggedIn() -> "-"
        UserSession.isStAccount() -> "Copy_trading"
        UserSession.isDemo() -> "Demo"
        else -> "Live"
    }

    /** "Market" for buy and sell orders ("0", "1"), "Pending" for the limit and stop kinds. */
    fun getTradeMode(orderType: String?): String = if (orderType == "0" || orderType == "1") "Market" else "Pending"
}

object TradeTypeUtil {
    fun getTradeType(): String = TradeSensorsHelper.getTradeType()
}

object SensorsParams {
    fun tradeType(): String = TradeSensorsHelper.getTradeType()
}

object TrackHelper {
    fun track(event: String, properties: JSONObject) {
        SensorsTracker.track(event, properties)
    }
}

// ---- app ----

object AppUtil {
    fun isDarkTheme(): Boolean {
        val mode = AppContextProvider.getContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return mode == Configuration.UI_MODE_NIGHT_YES
    }

    fun getVersionName(): String {
        val context = AppContextProvider.getContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}

object FontManager {
    /** The medium (weight 500) font of the app. */
    fun getFont500(activity: Activity): Typeface? = ResourcesCompat.getFont(activity, R.font.gilroy_medium)
}

/** An id that ties the log lines of one request together. */
object EventIdHelper {
    fun createEventId(): String = UUID.randomUUID().toString().replace("-", "")
}

object EventBusInstance {
    @get:JvmName("defaultInstance")
    val instance: EventBus
        get() = EventBus.getDefault()

    fun getInstance(): EventBus = EventBus.getDefault()
}

typealias EventPoster = EventBus

/** Marks a page that registers itself on the event bus. */
interface EventBusSubscriberMarker

// ---- addresses ----

object DomainConfigStore {
    /** The H5 address in use, ending with "/". */
    val currentH5Url: String
        get() = DomainConfig.getCurrentH5Url()

    fun getTradeUrl(): String = DomainConfig.currentTradeUrl
}

typealias HtmlUrlProvider = UrlConfig

// ---- quotes ----

object QuoteUtil {
    /** The change of the product in percent with two decimals ("1.25"); the socket's text when it sent one. */
    fun getRoseText(product: ShareProductData?): String {
        if (product == null) return "0.00"
        return product.roseUI.ifEmpty { product.rose.toBigDecimalOrZero().setScale(2, RoundingMode.HALF_UP).toPlainString() }
    }
}

/** The change of the product in percent with two decimals. */
fun ShareProductData.getZDFormat(): String = QuoteUtil.getRoseText(this)

fun ShareProductData.rosePercentText(): String = QuoteUtil.getRoseText(this)

/** The change of the bid against the previous close, with the product's digits; "--" before any quote. */
fun ShareProductData.getPriceDiff(): String {
    if (bid == 0f || closePrice.isBlank()) return "--"
    return diffUI.ifEmpty { diff.toBigDecimalOrZero().setScale(digits.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString() }
}

fun ShareProductData.diffText(): String = getPriceDiff()
