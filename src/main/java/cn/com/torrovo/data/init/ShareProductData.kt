/*
 * Holds one tradable symbol's settings and live quote state, filled by Gson from JSON whose keys
 * may be camelCase or the lowercase or snake_case forms listed as alternates. Buy and sell margin
 * rates are not stored but worked out on read from the maintenance and initial rates. isMatch uses
 * the enable flag, symbol and multiLang list to filter a search.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import unnamed.NumberFormatUtils

@Keep
class ShareProductData :Serializable{
    /**
     * Only the exact string "0" marks the symbol disabled for isMatch; any other value, including
     * empty, counts as enabled.
     */
    var enable: String = "0"
///------------------interaction=================
    // 合约单位
    @SerializedName(alternate = arrayOf("contractsize"), value = "contractSize")
    var contractSize: String? = null

    //该品种的买入类型  0卖价bid 1买价ask 2平均价
    var bidType = 0

    // 卖出最小涨跌点
    var bidPips = 0F

    var askType = 0

    // 买入最小涨跌点
    var askPips = 0F

    // 位数
    var digits = 0

    // 价差
    @SerializedName(alternate = arrayOf("pips"), value = "spread")
    var spread = 0

    // 收盘 Close=True， 开盘 Close=False
    // as same as marketOpen
    var marketClose = false

    // 最大成交量
    @SerializedName(alternate = arrayOf("maxvolume"), value = "maxVolume")
    var maxVolume: String = ""

    // 最小成交量
    @SerializedName(alternate = arrayOf("minvolume"), value = "minVolume")
    var minVolume: String? = null

    // 成交数量增量
    @SerializedName(alternate = arrayOf("stepvolume"), value = "stepVolume")
    var stepVolume: String = ""

    // 止损价格最小距离
    @SerializedName(alternate = arrayOf("stopslevel"), value = "stopLevel")
    var stopLevel: String?= null

    // 反向杠杆
    var leverage: String?= null

    // 以多少货币计算利润
    @SerializedName(alternate = arrayOf("profit_currency"), value = "profitCurrency")
    var profitCurrency: String?= null

    // 以多少货币计算保证金
    @SerializedName(alternate = arrayOf("margin_currency"), value = "marginCurrency")
    var marginCurrency: String?= null

    var marginPercent: String?= null

    // 品种多语言列表
    var multiLang: MutableList<String>? = null

    // 品种描述
    @SerializedName(alternate = arrayOf("description"), value = "comment")
    var comment: String? = null

    var spreadNum = 0F
    ///------------------interaction=================
    // 品种名称
    var symbol = ""

    // 基础品种名称
    var baseSymbol= ""

    // 中文全称(ALGOUSD算法币)
    var percentage= ""

    // 维持保证金
    var maintMargin = ""

    // 买入维持保证金率
    var maintMarginRateBuy = ""

    // 卖出维持保证金率
    var maintMarginRateSell = ""

    // 买入初始保证金率
    var initialMarginRateBuy = ""

    // 卖出初始保证金率
    var initialMarginRateSell = ""

    // 买入保证金率
    var marginRateBuy = ""
        get() {
            // The backing field is never read, so values set or deserialized into it are ignored;
            // the maintenance rate wins when compare against "0" returns 1, else the initial rate
            // under the same test, else "0".
            if (NumberFormatUtils.compare(maintMarginRateBuy, "0") == 1)
                return maintMarginRateBuy
            if (NumberFormatUtils.compare(initialMarginRateBuy, "0") == 1)
                return initialMarginRateBuy
            return "0"
        }

    // 卖出保证金率
    var marginRateSell = ""
        get() {
            // Same order as marginRateBuy, using the sell-side maintenance and initial rates.
            if (NumberFormatUtils.compare(maintMarginRateSell, "0") == 1)
                return maintMarginRateSell
            if (NumberFormatUtils.compare(initialMarginRateSell, "0") == 1)
                return initialMarginRateSell
            return "0"
        }

    // 考虑的点数
    @SerializedName(alternate = arrayOf("margininit"), value = "initialMargin")
    var initialMargin = ""

    // 保证金计算方式
    @SerializedName(alternate = arrayOf("marginmodel"), value = "marginMode")
    var marginMode = ""

    // 止损计算模式
    @SerializedName(alternate = arrayOf("stoplossmodel"), value = "stopLossMode")
    var stopLossMode = ""

    // 品种货币
    var currency: String? = null

    // 最低价
    @SerializedName(alternate = arrayOf("minprice"), value = "lowPrice")
    var lowPrice = 0F

    // 最高价
    @SerializedName(alternate = arrayOf("maxprice"), value = "highPrice")
    var highPrice = 0F

    // 昨收
    var closePrice= ""

    var lasttime: String = "0"

    @SerializedName(alternate = arrayOf("open"), value = "openPrice")
    var openPrice = 0F
    /**
     * Numeric quote fields sit beside string *UI fields and nothing here derives one from the
     * other, so each pair must be set separately.
     */
    var bid = 0F
    var bidUI = ""
    var ask = 0F
    var askUI = ""
    var diff = 0F
    var rose = 0F
    var roseUI=""
    var spreadUI = ""
    var diffUI = ""
    var originalBid = 0F
    var originalAsk = 0F
    var priceDiffType = 0
    var refresh= false
    // 图片url
    @SerializedName(alternate = arrayOf("img_url"), value = "imgUrl")
    var imgUrl= ""

    // 交易时间
    @SerializedName(alternate = arrayOf("tradetime"), value = "tradeTime")
    var tradeTime: MutableList<TradetimeData> = ArrayList()

    var priceCurrency: String?=null

    var trendList: ArrayList<String>? = null
    var groupTitle: String? = null
    var productGroup: String? = null
    var isOptionSelected = false

    // 最小价格
    var tickSize = ""

    // 最小价格对应的Value
    var tickValue = ""

    // 搜索品种
    fun isMatch(key: String): Boolean {
        // Lowercasing both sides makes the search case-insensitive; an empty key is contained in
        // every string, so it matches every enabled symbol.
        val titleLowerCase = key.lowercase()
        if (enable == "0")
            return false
        // Symbol is checked first and multiLang only on a miss, with a null list or null entries
        // counting as no match. Example: key "Eur" against symbol "EURUSD" returns true here
        // without reading multiLang.
        if (!symbol.lowercase().contains(titleLowerCase)) {
            if (!(multiLang?.any { ml -> ml?.lowercase()?.contains(titleLowerCase) ?: false } ?: false)){
                return false
            }
        }
        return true
    }
}
