package unnamed

import android.graphics.Bitmap

/**
 * Everything a share card shows: the kind of share ([type], e.g. 4101 for a referral) and the
 * card's layout ([cardStyle]), the invitation (QR code, invite code, links), the trade or order
 * (symbol, prices, volume, profit and its colour), the strategy (returns, copiers, products) and
 * the pictures made of it. Every field is a constructor property, so that [copy] keeps them all
 * when the same share is offered in several card styles.
 */
data class ShareTradeData(
    var type: Int = 0,
    var cardStyle: Int = 0,

    // the invitation
    var qrCodeUrl: String? = null,
    /** The referral code shown on the card. */
    var inviteCode: String? = null,
    /** The referral link that is shared and copied. */
    var refereeUrl: String? = null,
    var activityPicUrl: String? = null,
    var accountCd: String? = null,
    var slogan: String? = null,

    // the pictures
    var posterBitmap: Bitmap? = null,
    var screenshotBitmap: Bitmap? = null,

    // the trade or order
    /** The symbol of the trade, order or chart. */
    var mainText: String? = null,
    var orderId: String? = null,
    var orderType: String? = null,
    var volume: String? = null,
    var openPrice: String? = null,
    var closePrice: String? = null,
    var entryPrice: String? = null,
    var currentPrice: String? = null,
    var orderTime: String? = null,
    var tradeTime: String = "",
    var closedTimeText: String? = null,
    var profit: String? = null,
    var profitRate: String? = null,
    var profitText: String? = null,
    var profitRateText: String? = null,
    var profitLabel: String? = null,
    var profitColor: Int = 0,
    var currencyRate: String? = null,
    var currencyRateColor: Int = 0,
    var balanceRate: String? = null,
    var balanceRateColor: Int = 0,
    var rebateRate: String? = null,
    var rebateRateColor: Int = 0,

    // the strategy
    var headerTitle: String? = null,
    var headerSubtitle: String? = null,
    var headerTag: String? = null,
    var headerImageUrl: String? = null,
    var returnRateText: String? = null,
    var returnRateColor: Int = 0,
    var returnYtdText: String? = null,
    var returnYtdColor: Int = 0,
    var maxMonthlyReturnText: String? = null,
    var maxMonthlyReturnColor: Int = 0,
    var totalCopiers: String? = null,
    var currentCopiers: String? = null,
    var totalTrades: String? = null,
    var profitableTradesText: String? = null,
    var profitableTradesColor: Int = 0,
    var copiedPeriodText: String? = null,
    var productList: MutableList<ProductItem>? = null
)
