/*
 * Holds the state behind a candlestick chart screen for one product. At construction it loads
 * chart preferences and the indicator selections. It then fetches bar history from one of two
 * endpoints, chosen by whether the session is an ST account, and publishes the result on separate
 * LiveData channels for a full reload, an older page or an auto-refresh. A successful full reload
 * or refresh restarts a coroutine timer; for periods up to 60 minutes it refetches fresh bars at
 * each period boundary, and pausing or clearing cancels it. It also picks the open order shown as
 * an order line, checks and submits take-profit and stop-loss edits, and sends tracking events.
 */
package cn.com.torrovo.page.setting.viewmodel

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.popup.bean.DrawingToolBean
import cn.com.torrovo.common.view.popup.bean.MainBean
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.trade.KChart
import cn.com.torrovo.data.trade.KChartData
import cn.com.torrovo.data.trade.KChartDataV2
import cn.com.torrovo.trade.bean.kchart.ChartPriceChange
import cn.com.torrovo.trade.bean.kchart.KLineSettingData
import cn.com.torrovo.util.GsonUtil
import com.github.zaldavex.kchartlib.data.OrderData
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import com.github.zaldavex.kchartlib.helper.bean.KLineOptionData
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.Calendar
import kotlin.math.pow
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AmericanKLineStyle
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BarKLineStyle
import unnamed.CandleKLineStyle
import androidx.lifecycle.DefaultLifecycleObserver
import unnamed.ChartStyleConfig
import unnamed.ChildDrawType
import unnamed.ChildDrawTypeParser
import unnamed.DateFormatter
import unnamed.DateParser
import unnamed.DecimalSettings
import unnamed.DrawRepository
import org.greenrobot.eventbus.EventBus
import unnamed.EventLiveData
import unnamed.KLineGlobalState
import unnamed.KLineIndicatorFactory
import unnamed.KLineStyle
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.MainDrawType
import unnamed.MainDrawTypeParser
import unnamed.OrderRecordEntity
import unnamed.OrderTypes
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeHelper
import unnamed.TimeKLineStyle
import unnamed.ToastUtils
import unnamed.TradeEmotionState
import unnamed.UserSession
import unnamed.add
import unnamed.compare
import unnamed.formatDigits
import unnamed.formatProfit
import unnamed.formatVolume
import unnamed.ifNull
import unnamed.multiplyScaled
import unnamed.requestNetWithLoadingDefaults
import unnamed.subtract
import unnamed.toFloatOrDefault
import unnamed.toIntSafe
import unnamed.toLongOrDefault
import unnamed.toLongOrZero

/**
 * When registered as a lifecycle observer, onResume refetches the newest bars and onPause cancels
 * the refresh timer. Most state here is public and mutable, and the screen reads and writes it
 * directly between calls.
 */
class KLineChartNewViewModel : BaseViewModel(), DefaultLifecycleObserver {

    companion object {
        private const val REQUEST_TAG = "KLineChartNewViewModelREquest"
        private const val TAG = "KLineChartNewViewModel"
    }

    /**
     * Cleared by each chart response and each chart failure handler, so a pending load-more flag
     * never outlives its request.
     */
    var isRequestLoadMore: Boolean = false
    var isLandRequestLoadMore: Boolean = false
    var priceChangeData: ChartPriceChange? = null
    var isSwitching: Boolean = false // 是否正在切换 symbol
    /**
     * Assigned only on a full reload (neither load-more nor auto-refresh), to the newest bar of
     * that batch after trimming, or null if the batch ended up empty.
     */
    var lastKLineEntity: KLineEntity? = null
    var isTimeShare = false // 是否分时
    /**
     * Used to match products in updateData and orders in orderRecordEntityList, while chart
     * requests and initOrderData use data?.symbol instead.
     */
    var symbol = ""
    var data: ShareProductData? = null
    var shareOrderData: ShareOrderData? = null
    /**
     * Starts from the product's digits (0 when no product is given) and is overwritten by
     * setKChartData when a non-empty ST-style response carries a positive digits value.
     */
    var digits: Int = 0
    /**
     * End of the requested window in seconds. Log lines append "000" to turn it into milliseconds
     * before formatting.
     */
    private var toTime:Long = 0
    /**
     * Computed only in chartHistory, so ST-account logs show whatever value the last regular
     * request stored, or null.
     */
    private var fromTime: String? = null
    /**
     * Period in minutes. Tick is stored as 1, with isTimeShare marking it, so 0 never reaches a
     * request.
     */
    var period = 0

    var intervalList = mutableListOf<String>("Tick", "1m", "15m", "1h", "1D", "1W")

    /**
     * 更多的时间段
     */
    var moreIntervalList = mutableListOf<String>("5m", "30m", "4h", "1M")

    /**横屏的时间段*/
    var landIntervalList = mutableListOf<String>("Tick","1m", "5m", "15m", "30m", "1h","4h", "1D", "1W", "1M")

    /**
     * Drives switchChartPeriod and secondFromInterval. A value outside the ten known labels makes
     * switchChartPeriod issue no request at all.
     */
    var selectedInterval = "15m"

    /**
     * The running auto-refresh coroutine, if any. Only startTimerRequestKline replaces it, and
     * stopTimerRequest cancels it.
     */
    private var requestKLineTimerJob: Job? = null

    /**
     * Set back to true only by setKChartDataV2; no other path here changes it.
     */
    var isRequestEnd = true
    /**
     * Turned off only by setKChartDataV2, when a successful response returns an empty klines list,
     * meaning there is nothing older to page in.
     */
    var isEnableLoadMore = true
    var isLandEnableLoadMore = true
    var noDataLiveData = EventLiveData<Boolean>()
    var tradeEmotionUiState = MutableLiveData<TradeEmotionState>()
    var priceChangeDataMore = MutableLiveData<ChartPriceChange?>()
    /**
     * first is whether the chart should scroll to its start; second is the full replacement bar
     * list.
     */
    var newListLiveData = EventLiveData<Pair<Boolean,List<KLineEntity>>>()
    var addListLiveData = EventLiveData<List<KLineEntity>>()
    var autoRefreshLiveData = EventLiveData<List<KLineEntity>>()

    /**登录失效时通知*/
    val tokenErrorLiveData: EventLiveData<String> by lazy { EventLiveData() }

    /**重置k线*/
    val resetLineLiveData: EventLiveData<Boolean> by lazy { EventLiveData() }

    /**请求数据的周期,按分钟*/
    private var requestPeriod = 0
    /**k线缩放比例*/
    var klineScale = 1.0f
    /**k线指标参数*/
    var klineIndicatorData: KLineOptionData? = null
    /**画线过程是否点击了画线按钮*/
    var isClickDrawSwitch = false
    /**是否显示画线图标*/
    var isShowDraw = true
    /**
     * k线样式
     */
    var klineStyle: KLineStyle? = null
    /**
     * tipsStyle 显示内容
     */
    var tipsStyle = ChartStyleConfig.getDefaultTipsStyle()
    /**震动反馈*/
    var isVibrate = true
    /**
     * Resolved on first use through the application context. Both pairs share the same second
     * color, so the styles differ only in the first one.
     */
    private val pairKlineColorStyle1 by lazy {
        Pair(
            ContextCompat.getColor(
                VauApplication.context, R.color.c00c79c
            ), ContextCompat.getColor(
                VauApplication.context, R.color.cf44040
            )
        )
    }

    private val pairKlineColorStyle2 by lazy {
        Pair(
            ContextCompat.getColor(
                VauApplication.context, R.color.c007fff
            ), ContextCompat.getColor(
                VauApplication.context, R.color.cf44040
            )
        )
    }
    /**
     * Reading the lazy pair here resolves its colors during construction; initKlineOptionData may
     * then switch to the second pair.
     */
    var currentColorStylePair = pairKlineColorStyle1


    /**
     * Default main indicators, used when nothing is saved for the account. Properties initialize
     * in textual order, so this list must stay above the init block that reads it.
     */
    private var mainChartNames = listOf(
        MainDrawType.MA,
        MainDrawType.EMA,
        MainDrawType.BOLL,
        MainDrawType.SAR,
        MainDrawType.BBI,
    )

    /**
     * Default sub-chart indicators, nine entries, with the same ordering constraint relative to
     * init as the main list.
     */
    private var subChartNames = listOf(
        ChildDrawType.VOL,
        ChildDrawType.MACD,
        ChildDrawType.KDJ,
        ChildDrawType.RSI,
        ChildDrawType.CCI,
        ChildDrawType.WR,
        ChildDrawType.OBV,
        ChildDrawType.STOCH_RSI,
        ChildDrawType.KD
    )

    /**画线工具列表*/
    val drawingList: List<DrawingToolBean> by lazy {
        mutableListOf<DrawingToolBean>().apply {
            add(DrawingToolBean("Markets_Kline_DrawTrendline", R.attr.icon2KlineDrawTrendLineSelect, false))
            add(DrawingToolBean("Markets_Kline_DrawRays", R.attr.icon2KlineDrawRaysSelect, false))
            add(
                DrawingToolBean(
                    "Markets_Kline_DrawHorizontalLine",
                    R.attr.icon2KlineDrawLineHorizontalSelect,
                    false
                )
            )
            add(
                DrawingToolBean(
                    "Markets_Kline_DrawVerticalLine",
                    R.attr.icon2KlineDrawLineVerticalSelect,
                    false
                )
            )
            add(
                DrawingToolBean(
                    "Markets_Kline_DrawParallelLines",
                    R.attr.icon2KlineDrawParallelLineSelect,
                    false
                )
            )
            add(
                DrawingToolBean(
                    "Markets_Kline_DrawBezier",
                    R.attr.icon2KlineDrawShapeBezierSelect,
                    false
                )
            )
            add(
                DrawingToolBean(
                    "Markets_Kline_DrawRectangle",
                    R.attr.icon2KlineDrawShapeRectangleSelect,
                    false
                )
            )
        }
    }

    /**
     * Filled from the global setting data by initChartIndicatorList and written back by name in
     * updateAndSaveKLineSettingData.
     */
    var mainIndicatorList: MutableList<MainDrawType> = mutableListOf()
    var subIndicatorList: MutableList<ChildDrawType> = mutableListOf()

    /**
     * Rebuilt by initShowIndicatorData as the main entries followed by the sub entries.
     */
    var chartTypeDataList = mutableListOf<MainBean>()
    var chartMainTypeDataList = mutableListOf<MainBean>()
    var chartSubTypeDataList = mutableListOf<MainBean>()

    /**
     * Orders of the current product only; refilled by initOrderData, and setOrderLine indexes into
     * it.
     */
    var shareOrderList = arrayListOf<ShareOrderData>()

    /**画线管理器*/
    val drawDataManager: DrawRepository by lazy {
        // Built on first access, bound to the account id current at that moment and to
        // viewModelScope. Its enabled flag starts from the stored show-draw preference.
        DrawRepository(
            UserSession.getAccountId(), viewModelScope
        ).apply {
            enabled = SpManager.getKlineShowDraw()
        }
    }

    /**
     * Runs during construction, after every property declared above it and before those declared
     * below it, such as isScreenPortrait and the screen-change LiveData.
     */
    init {
        initKlineIndicatorData()
        initKlineOptionData()
        initShowIndicatorData()
    }

    /**是否竖屏*/
    var isScreenPortrait = true
    /**屏幕切换需要刷新数据的livedata*/
    val screenChangeRefreshLiveData: MutableLiveData<List<KLineEntity>> by lazy { MutableLiveData<List<KLineEntity>>() }
    /**横屏屏幕切换刷新数据的livedata*/
    val landScreenChangeRefreshLiveData: MutableLiveData<List<KLineEntity>> by lazy { MutableLiveData<List<KLineEntity>>() }
    /**横屏屏幕切换要走新引导的livedata*/
    val screenChangeNewGuideLiveData: MutableLiveData<Unit> by lazy { MutableLiveData<Unit>() }
    /**通知画线下一批数据的 livedata*/
    val drawNextDataLiveData: EventLiveData<Unit> by lazy { EventLiveData<Unit>() }

    /**为 true 时首次 onResume 不重复请求数据*/
    var isDuplicateLoad = true

    /**
     * Must run before any request: chart requests read data?.symbol, and digits becomes 0 when no
     * product is passed.
     */
    fun initKlineProductData(
        shareProductData: ShareProductData?,
        productSymbol: String
    ) {
        this.data = shareProductData
        this.symbol = productSymbol
        digits = shareProductData?.digits ?: 0
    }

    /**
     * Does nothing while KLineGlobalState.klineSettingData is null, so initKLineSettingData should
     * run first. Unknown names parse to NONE and are dropped, and sub indicators are capped at the
     * first four remaining.
     */
    fun initChartIndicatorList() {
        KLineGlobalState.klineSettingData?.apply {
            this@KLineChartNewViewModel.mainIndicatorList = this.mainChartNameList.map {
                MainDrawTypeParser.parse(it)
            }.filter {
                it != MainDrawType.NONE
            }.toMutableList()
            this@KLineChartNewViewModel.subIndicatorList = this.subChartNameList.map {
                ChildDrawTypeParser.parse(it)
            }.filter {
                it != ChildDrawType.NONE
            }.take(4).toMutableList()
        }
    }

    /**
     * Falls back to 2 decimal places when no product is set, then loads the stored drawings for
     * the current symbol.
     */
    fun initDrawData(
    ) {
        drawDataManager.state = this.data?.digits.ifNull(2)
        drawDataManager.loadDraws(symbol, "")
    }

    /**获取k线设置的数据*/
    fun initKLineSettingData(){
        // Loads the user's chart settings only once; later calls keep the global instance,
        // including any unsaved edits.
        if (KLineGlobalState.klineSettingData==null){
            KLineGlobalState.klineSettingData = KLineSettingData.getUserData()
        }
    }

    /**获取k线指标的数据*/
    fun initKlineIndicatorData() {
        // Each call replaces any edited parameters with a fresh default set from the factory.
        klineIndicatorData = KLineIndicatorFactory.createDefaultOptionData()
    }

    /**获取k线样式的数据*/
    fun initKlineOptionData() {
        // Reads four stored chart preferences: bar style, color style, the tips content and
        // vibration. Each preference falls back to the config default, or to true for vibration.
        val style = ChartStyleConfig
        val anInt = SpManager.getValue(
            "chart_setting_kline_style",
            style.getDefaultKLineStyle()
        )
        // Maps the stored style id to a renderer as written. Any id that matches none of the three
        // known ids gets TimeKLineStyle.
        klineStyle = when (anInt) {
            style.getCandleStyleId() ->  CandleKLineStyle()
            style.getLineStyleId() -> {
                BarKLineStyle()
            }
            style.getBarStyleId() -> {
                AmericanKLineStyle()
            }
            else -> {
                TimeKLineStyle()
            }
        }

        val currentValue = SpManager.getValue(
            "chart_setting_style",
            style.getDefaultColorStyle()
        )
        // Only the default color style selects the first pair; any other stored value selects the
        // second.
        currentColorStylePair = if (currentValue == style.getDefaultColorStyle()){
            pairKlineColorStyle1
        }else {
            pairKlineColorStyle2
        }

        tipsStyle = SpManager.getValue(
            "chart_setting_kline_abstract",
            style.getDefaultTipsStyle()
        )
        isVibrate = SpManager.getValue(
            "chart_setting_vibrate",true
        )
    }

    /**获取显示的指标，按账户区分，与指标设置页保存处一致*/
    fun initShowIndicatorData() {
        // Uses a per-account key prefix, or "default_" without an account, so each account keeps
        // its own visible indicator lists.
        val prefix = if (UserSession.hasAccountId()) {
            "${UserSession.getAccountId()}_"
        } else {
            "default_"
        }
        initShowMainIndicatorData(prefix)
        initShowSubIndicatorData(prefix)
        // Cleared before refilling, so repeated calls do not duplicate entries.
        chartTypeDataList.clear()
        chartTypeDataList.addAll(chartMainTypeDataList)
        chartTypeDataList.addAll(chartSubTypeDataList)
    }

    private fun initShowMainIndicatorData(prefix: String) {
        chartMainTypeDataList.clear()
        val savedNames = SpManager.getMainIndicatorNames(prefix)
        // With nothing saved, the defaults are used and NONE is filtered out. A saved list is
        // parsed as JSON names, and unknown names are kept as whatever the parser returns.
        if (savedNames.isEmpty()) {
            chartMainTypeDataList.addAll(mainChartNames.mapNotNull {
                if (it == MainDrawType.NONE) null else MainBean(it, it.drawName)
            })
        } else {
            // If the stored text does not parse to a list, the main list stays empty rather than
            // falling back to the defaults.
            val nameList: List<String>? = GsonUtil.fromJson(savedNames, GsonUtil.listType(String::class.java))
            if (nameList != null) {
                chartMainTypeDataList.addAll(nameList.map {
                    val type = MainDrawTypeParser.parse(it)
                    MainBean(type, type.drawName)
                })
            }
        }
    }

    private fun initShowSubIndicatorData(prefix: String) {
        chartSubTypeDataList.clear()
        val savedNames = SpManager.getSubIndicatorNames(prefix)
        if (savedNames.isEmpty()) {
            chartSubTypeDataList.addAll(subChartNames.mapNotNull {
                if (it == ChildDrawType.NONE) null else MainBean(it, it.drawName)
            })
        } else {
            val nameList: List<String>? = GsonUtil.fromJson(savedNames, GsonUtil.listType(String::class.java))
            if (nameList != null) {
                chartSubTypeDataList.addAll(nameList.map {
                    val type = ChildDrawTypeParser.parse(it)
                    MainBean(type, type.drawName)
                })
            }
        }
    }

    /**保存选中的主图和副图指标*/
    fun updateAndSaveKLineSettingData() {
        // Persists the drawName of each selected indicator. initChartIndicatorList parses these
        // names back through the same parsers. Nothing is saved when no setting data is loaded.
        val settingData = KLineGlobalState.klineSettingData
        if (settingData != null) {
            val mainNames = mainIndicatorList.map { it.drawName }
            val subNames = subIndicatorList.map { it.drawName }
            settingData.mainChartNameList = mainNames.toMutableList()
            settingData.subChartNameList = subNames.toMutableList()
            settingData.save()
        }
    }

    /**获取当前 symbol 的订单*/
    fun initOrderData(isUpdatePositionToFirst: Boolean = false) {
        // Keeps only orders whose symbol equals the product's symbol, then re-picks the order
        // line. Passing true forces the first order to become the selected one.
        shareOrderList.clear()
        shareOrderList.addAll(ShareMarketManager.getOrderList().filter {
            it.symbol == data?.symbol
        })
        setOrderLine(isUpdatePositionToFirst)
    }

    /**
     * 重置k线请求
     * loading 是否显示加载动画
     */
    fun resetRequest(loading: Boolean, isRequestChart: Boolean = true, isSwitchingSymbol: Boolean = false) {
        // With isRequestChart false, only market sentiment and price change are refreshed, and the
        // timer and chart data are left as they are.
        if (isRequestChart) {
            stopTimerRequest()
            switchChartPeriod(loading, isSwitchingSymbol)
        }
        tradeOrderTradeEmotion()
        tradeOrderTradePriceChange()
    }

    /**
     * 请求k线列表数据
     * isLoadMore true 加载更多 false 最新数据
     */
    fun symbolsChart(
        isShowLoading: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true,
    ) {
        LogUtil.i(REQUEST_TAG, "请求k线数据 [symbolsChart]: isLoadMore: $isLoadMore, isAutoRefresh: $isAutoRefresh")

        // Entry point for every bar fetch. It records the window end, a period label and a start
        // timestamp used by the log lines, then hands off to the endpoint for the account type.
        if (isShowLoading) {
            showLoading()
        }
        val isStAccount = UserSession.isStAccount()
        val jsonMap = hashMapOf<String, String>()
        jsonMap["symbol"] = data?.symbol.ifNull()
        jsonMap["period"] = period.toString()

        // The caller's toTimeStr is used only for load-more and only when it parses. Otherwise the
        // end is now in seconds plus the timezone offset times 3600. For example, an offset of 8
        // adds 28800 seconds.
        val currentToTime = toTimeStr.toLongOrDefault(-1L)
        this@KLineChartNewViewModel.toTime = if (currentToTime!=-1L && isLoadMore){
            currentToTime
        }else {
            //请求当前，也就是往前拉数据
            System.currentTimeMillis() / 1000 + AppConfig.timeZoneOffset * 60 * 60L
        }
        // Label used only in log lines. Tick requests carry period 1, so they are logged as "1m",
        // and unknown periods log an empty label.
        val finalLogType = when (period) {
            1 -> "1m"
            5 -> "5m"
            15 -> "15m"
            30 -> "30m"
            60 -> "1h"
            240 -> "4h"
            1440 -> "1D"
            10080 -> "1W"
            43200 -> "1M"
            else -> ""
        }
        startTimeMillisWs = System.currentTimeMillis()
        this@KLineChartNewViewModel.finalLogType = finalLogType
        if (isStAccount) {
            stChartHistory(jsonMap, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart)
        } else {
            chartHistory(jsonMap, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart)
        }
    }

    private var finalLogType: String? = null
    private var startTimeMillisWs = 0L

    /**普通账号请求k线数据*/
    private fun chartHistory(
        jsonMap: HashMap<String, String>,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true
    ) {
        // "to" is sent only for load-more, so a full reload or refresh asks for the newest bars.
        // An auto-refresh asks for 5 bars and anything else for 300.
        if (isLoadMore) jsonMap["to"] = "${this.toTime}"
        jsonMap["size"] = if (isAutoRefresh) "5" else "300"
        // Start of the logged window, derived from the period and the end time; it is used only
        // for logging.
        fromTime = "${DateFormatter.calcFromTime(period, this.toTime)}"
        val eventid = ThemeHelper.getEventId()
        LogUtils.debug("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format("${fromTime}000", "yyyy-MM-dd HH:mm:ss")}  to:${
            DateFormatter.format(
                "${this@KLineChartNewViewModel.toTime}000",
                "yyyy-MM-dd HH:mm:ss"
            )
        }  eventid:${eventid}", "k-line",startTimeMillisWs)

        // The request body is the map serialized as JSON, and the success callback passes the
        // whole response to setKChartDataV2.
        requestNetWithLoadingDefaults({
            ApiClient.tradeApi().queryKline(GsonUtil.toJson(jsonMap).toRequestBody("application/json".toMediaTypeOrNull()), eventid)
        },{
            LogUtil.d("KLineChartNewViewModel","接口返回:${it.obj}")
            setKChartDataV2(it, false,isLoadMore, isAutoRefresh,toTimeStr, isSwitchingSymbol, isNeedScrollToStart, eventid)
        },{
            // On failure, the switching and load-more flags are cleared and the timer is stopped.
            // The no-data state is raised only for a full reload, never for a page or a refresh.
            if (isSwitchingSymbol) isSwitching = false
            isRequestLoadMore = false
            isLandRequestLoadMore = false//不管成功还是失败都隐藏，否则会一直请求
            hideLoading()
            if (!isLoadMore && !isAutoRefresh) noDataLiveData.value = true
            stopTimerRequest()
            LogUtils.logError("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format("${fromTime}000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${this@KLineChartNewViewModel.toTime}000", "yyyy-MM-dd HH:mm:ss")}  eventid:${eventid}", "-1", "k-line", startTimeMillisWs)
        })
    }

    private fun setKChartDataV2(
        baseData: ApiResponse<KChartDataV2>,
        isSTAccount: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true,
        eventid: String
    ){
        // A null data object counts as empty. A present object with an empty klines list counts as
        // no more data, and a null list counts as neither. Either case sends the response to the
        // failure branch.
        val isStAccount = UserSession.isStAccount()
        //返回的数据是否为空
        val isEmptyData = if (baseData.data==null){
            true
        }else { false }
        //是否还有数据可以加载的标识 true没有数据了 false还有数据
        val isNoMoreData = baseData.data?.klines?.isEmpty() ?: false

        // The flags are reset before the success check, so they clear whether or not the response
        // is usable.
        isRequestEnd = true
        isRequestLoadMore = false
        isLandRequestLoadMore = false
        hideLoading()

        if (baseData.isSuccess() && !isEmptyData && !isNoMoreData) {
            val viewDatas = arrayListOf<KLineEntity>()
            val chartData: KChartDataV2? = baseData.data
            if (chartData != null) {
                chartData.klines?.also { viewDatas.addAll(it) }
            }

            //手动更新k线数据最新的  不是最新的要移除
            val toTimeLong = toTimeStr.toLongOrDefault(-1L)
            if (toTimeLong != -1L){
                // Iterates from the end so that removeAt never shifts an index that is still to be
                // visited.
                for (index in viewDatas.size - 1 downTo 0) {
                    val kLineEntity = viewDatas.getOrNull(index)
                    if (kLineEntity?.timestamp.toLongOrDefault(-1L) >= toTimeLong){
                        viewDatas.removeAt(index)
                    }
                }
            }

            if (isSwitchingSymbol) isSwitching = false

            noDataLiveData.value = false
            // Load-more appends older bars without touching the timer. An auto-refresh or a full
            // reload replaces data and then restarts the timer if it is idle or the period
            // changed.
            if (isLoadMore){
                addListLiveData.value = viewDatas
            }else if (isAutoRefresh) {
                autoRefreshLiveData.value = viewDatas
                startTimerRequestKline()
            }else {
                lastKLineEntity = viewDatas.lastOrNull()
                newListLiveData.value = Pair(isNeedScrollToStart,viewDatas)
                if (isSwitchingSymbol) {
                    // Posting the reset only after a symbol switch lets observers rebuild lines
                    // for the new product after the new list is delivered.
                    resetLineLiveData.postValue(true)
                }
                startTimerRequestKline()
            }
            LogUtils.info(
                "symbol:${data?.symbol}  type:${finalLogType}  from:${
                    DateFormatter.format(
                        "${fromTime}000",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }  to:${DateFormatter.format("${this@KLineChartNewViewModel.toTime}000", "yyyy-MM-dd HH:mm:ss")}  count:${if (viewDatas.isEmpty()) 0 else viewDatas.size}  eventid:${eventid}",
                "k-line",
                startTimeMillisWs
            )
        } else {
            if (isSwitchingSymbol) isSwitching = false
            if (!isLoadMore) noDataLiveData.value = true
            // Only this regular-account handler disables paging. An empty klines list sets both
            // flags false, while a request error or null data leaves them true.
            isEnableLoadMore = !isNoMoreData
            isLandEnableLoadMore = !isNoMoreData
            LogUtils.logError("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format("${fromTime}000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${this@KLineChartNewViewModel.toTime}000", "yyyy-MM-dd HH:mm:ss")}  eventid:${eventid}", "${baseData.code()}", "k-line", startTimeMillisWs)
        }
    }
    /**ST 账号请求k线数据*/
    private fun stChartHistory(
        jsonMap: HashMap<String, String>,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true
    ) {
        if (isLoadMore) jsonMap["to"] = "${this.toTime}"
        // ST requests always ask for 300 bars, including auto-refreshes. They are built with the
        // older RequestBody.create overload, and the success callback always passes true for
        // isSTAccount.
        jsonMap["size"] = "300"
        val eventid = ThemeHelper.getEventId()
        LogUtils.debug("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format("${fromTime}000", "yyyy-MM-dd HH:mm:ss")}  to:${
            DateFormatter.format(
                "${this@KLineChartNewViewModel.toTime}000",
                "yyyy-MM-dd HH:mm:ss"
            )
        }  eventid:${eventid}", "k-line",startTimeMillisWs)

        val bodyRequest = RequestBody.create(
            "application/json".toMediaTypeOrNull(), GsonUtil.getGson().toJson(jsonMap).toString()
        )
        requestNetWithLoadingDefaults(
            {
                ApiClient.strategyTradeApi().getKLine(bodyRequest, eventid)
            },
            {
                setKChartData(it, true, isLoadMore, isAutoRefresh,toTimeStr, isSwitchingSymbol, isNeedScrollToStart, eventid)
            },
            {
                if (isSwitchingSymbol) isSwitching = false
                isRequestLoadMore = false
                isLandRequestLoadMore = false//不管成功还是失败都隐藏，否则会一直请求
                hideLoading()
                if (!isLoadMore && !isAutoRefresh) noDataLiveData.value = true
                stopTimerRequest()
                LogUtils.logError(
                    "symbol:${data?.symbol}  type:${finalLogType}  from:${
                        DateFormatter.format(
                            "${fromTime}000",
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    }  to:${
                        DateFormatter.format(
                            "${this@KLineChartNewViewModel.toTime}000",
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    } eventid:${eventid}",
                    "-1",
                    "k-line",
                    startTimeMillisWs
                )
            }
        )
    }

    private fun setKChartData(
        baseData: ApiResponse<KChartData?>,
        isSTAccount: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true,
        eventid: String
    ) {
        // The isSTAccount parameter picks where the bars are read from, while the emptiness checks
        // use the current session: data for ST sessions, obj otherwise.
        val isStAccount = UserSession.isStAccount()
        //返回的数据是否为空
        val isEmptyData = if (isStAccount) {
            baseData.data == null
        } else {
            baseData.obj == null
        }
        //是否还有数据可以加载的标识 true没有数据了 false还有数据
        val isNoMoreData = if (isStAccount) {
            baseData.data?.data?.list?.isEmpty() ?: false
        } else {
            baseData.obj?.data?.list?.isEmpty() ?: false
        }
        isRequestLoadMore = false
        isLandRequestLoadMore = false
        hideLoading()
        if (baseData.isSuccess() && !isEmptyData && !isNoMoreData) {
            val viewDatas = arrayListOf<KLineEntity>()
            if (isSTAccount) {
                val chartData: KChart? = baseData.data?.data
                if (null != chartData) {
                    chartData.list?.also { viewDatas.addAll(it) }
                }
                // Stores the response's digits globally and locally only when bars arrived and the
                // value is positive. A zero or missing value keeps the product's digits.
                if (!viewDatas.isEmpty() && chartData?.digits.toIntSafe() > 0) {
                    DecimalSettings.saveDigits(chartData?.digits.toIntSafe())
                    this.digits = chartData?.digits.toIntSafe()
                }
            } else {
                val chartData: KChart? = baseData.obj?.data
                if (null != chartData) {
                    chartData.list?.also { viewDatas.addAll(it) }
                }
                if (!viewDatas.isEmpty() && chartData?.digits.toIntSafe() > 0) {
                    DecimalSettings.saveDigits(chartData?.digits.toIntSafe())
                    this.digits = chartData?.digits.toIntSafe()
                }
            }

            //手动更新k线数据最新的  不是最新的要移除
            val toTimeLong = toTimeStr.toLongOrDefault(-1L)
            if (toTimeLong != -1L){
                for (index in viewDatas.size - 1 downTo 0) {
                    val kLineEntity = viewDatas.getOrNull(index)
                    // Trims by timestampLong, where setKChartDataV2 trims by timestamp. A null
                    // value counts as zero here and is therefore never removed.
                    if (kLineEntity?.timestampLong.toLongOrZero() >= toTimeLong){
                        viewDatas.removeAt(index)
                    }
                }
            }

            if (isSwitchingSymbol) isSwitching = false

            noDataLiveData.value = false
            if (isLoadMore){
                addListLiveData.value = viewDatas
            }else if (isAutoRefresh) {
                autoRefreshLiveData.value = viewDatas
                startTimerRequestKline()
            }else {
                lastKLineEntity = viewDatas.lastOrNull()
                newListLiveData.value = Pair(isNeedScrollToStart,viewDatas)
                if (isSwitchingSymbol) {
                    resetLineLiveData.postValue(true)
                }
                startTimerRequestKline()
            }
            LogUtils.info(
                "symbol:${data?.symbol}  type:${finalLogType}  from:${
                    DateFormatter.format(
                        "${fromTime}000",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }  to:${DateFormatter.format("${this@KLineChartNewViewModel.toTime}000", "yyyy-MM-dd HH:mm:ss")}  count:${if (viewDatas.isEmpty()) 0 else viewDatas.size}",
                "k-line",
                startTimeMillisWs
            )
        } else {
            if (isSwitchingSymbol) isSwitching = false
            if (!isLoadMore) noDataLiveData.value = true
            LogUtils.logError("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format("${fromTime}000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${this@KLineChartNewViewModel.toTime}000", "yyyy-MM-dd HH:mm:ss")}  eventid:${eventid}", "${baseData.code()}", "k-line", startTimeMillisWs)
        }
    }

    /**
     * 请求最新市场情绪
     */
    fun tradeOrderTradeEmotion() {
        // No failure callback is given, so a network failure leaves tradeEmotionUiState at its
        // previous value.
        requestNetWithLoadingDefaults({
            val jsonMap = mapOf("symbol" to data?.symbol.ifNull())
            val requestBodyJson = GsonUtil.toJson(jsonMap).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.tradeApi().getTradeEmotion(requestBodyJson)
        }, {
            if (it.isSuccess()) {
                tradeEmotionUiState.value = TradeEmotionState.Success(it.data)
            } else {
                tradeEmotionUiState.value = TradeEmotionState.Error(it.message())
            }
        })
    }

    /**
     * 请求最新价格变动数据
     * false 正常请求数据,true 更多请求数据
     */
    fun tradeOrderTradePriceChange(isMore: Boolean = false) {
        // isMore routes the result to the observable priceChangeDataMore. Otherwise it goes to the
        // plain priceChangeData field, which nothing is notified about. Both a non-success
        // response and a failure clear the chosen target to null.
        requestNetWithLoadingDefaults({
            val jsonMap = mapOf("symbol" to data?.symbol.ifNull())
            val requestBodyJson = GsonUtil.toJson(jsonMap).toRequestBody("application/json".toMediaTypeOrNull())
            ApiClient.tradeApi().getTradePriceChange(requestBodyJson)
        }, {
            if (it.isSuccess()) {
                if (isMore) {
                    priceChangeDataMore.value = it.data
                } else {
                    priceChangeData = it.data
                }
            } else {
                if (isMore) {
                    priceChangeDataMore.value = null
                } else {
                    priceChangeData = null
                }
            }
        }, {
            if (isMore) {
                priceChangeDataMore.value = null
            } else {
                priceChangeData = null
            }
        })
    }

    /**
     * 请求每个时间段的数据
     * isShowLoading 是否显示正在加载
     * period 时间
     */
    private fun symbolsChartPeriod(isShowLoading: Boolean, period: Int,isSwitchingSymbol: Boolean = false) {
        // Period 0 means tick. It sets isTimeShare and requests 1-minute bars, because the tick
        // view is drawn from 1-minute data.
        isTimeShare = period == 0
        this@KLineChartNewViewModel.period = if (period == 0) 1 else period
        // 分时也是用k线数据
        symbolsChart(isShowLoading, false, false, isSwitchingSymbol = isSwitchingSymbol)
    }

    /**周期不超过60分钟时，定时刷新K线数据*/
    private fun startTimerRequestKline(isForeStart: Boolean = false) {
        LogUtil.i(TAG, "准备开启 isActive: ${requestKLineTimerJob?.isActive}, isForeStart:$isForeStart, requestPeriod:${requestPeriod}, period:${period}")
        // Restarts when no timer is running, when forced, or when the period differs from the one
        // the current timer was started for. A running timer for the same period is left alone.
        if ((requestKLineTimerJob?.isActive != true || isForeStart) || (requestPeriod != period)) {
            this.requestPeriod = period
            LogUtil.i(TAG, "取消定时任务 requestPeriod:${requestPeriod}")
            requestKLineTimerJob?.cancel()
            // For periods above 60 minutes, the old job is cancelled and none is started, so daily
            // and longer charts do not auto-refresh. For example, a 15-minute period gives an
            // interval of 900000 ms.
            if (period <= 60) {
                val initialDelay = calculateDelayTime()
                val interval = period * 60 * 1000L
                LogUtil.i(TAG, "定时任务开启 initialDelay:${initialDelay}, interval:${interval}")
                requestKLineTimerJob = viewModelScope.launch {
                    LogUtil.i(TAG, "调用")
                    repeatWhile(
                        initialDelay = initialDelay,
                        interval = interval
                    ) {
                        LogUtil.i(TAG, "请求接口 initialDelay:${initialDelay}, interval:${interval}")
                        requestKLineIntervals()
                    }
                }
            }
        }
    }

    /**
     * 计算距离下一个周期开始的延迟毫秒数
     */
    private fun calculateDelayTime(): Long {
        // Aligns the first refresh to the next period boundary within the hour. At 10:07:30 with
        // period 15: 7*60+30 = 450 seconds, 900 - 450%900 = 450, so the delay is 450000 ms.
        val nowTime = period.times(60).toLong()
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)
        val diffTime = nowTime - currentHour % (nowTime)
        return diffTime.times(1000)
    }

    /**
     * 定时请求最新的k线数据
     */
    private fun requestKLineIntervals() {
        // Skips the refresh only when both ask and bid equal exactly 0. It tells the drawing layer
        // to advance, then asks for a small batch of the newest bars.
        if (data?.ask != 0.0f || data?.bid != 0.0f) {
            drawNextDataLiveData.value = Unit
            symbolsChart(false, false, true)
        }
    }

    /**
     * Index order matches landIntervalList. Out-of-range positions fall back to "1D", and
     * intervalToPosition maps unknown labels to 7, which is "1D", so the two stay inverse.
     */
    fun positionToInterval(position: Int): String {
        return when (position) {
            0 -> { "Tick" }
            1 -> { "1m" }
            2 -> { "5m" }
            3 -> { "15m" }
            4 -> { "30m" }
            5 -> { "1h" }
            6 -> { "4h" }
            7 -> { "1D" }
            8 -> { "1W" }
            9 -> { "1M" }
            else -> { "1D" }
        }
    }

    fun intervalToPosition(interval: String): Int {
        return when (interval) {
            "Tick" -> { 0 }
            "1m" -> { 1 }
            "5m" -> { 2 }
            "15m" -> { 3 }
            "30m" -> { 4 }
            "1h" -> { 5 }
            "4h" -> { 6 }
            "1D" -> { 7 }
            "1W" -> { 8 }
            "1M" -> { 9 }
            else -> { 7 }
        }
    }


    /**
     * Translates the label into minutes: 60 per hour, 1440 per day, 10080 per week and 43200 for a
     * month. Any unlisted label falls through without a request.
     */
    fun switchChartPeriod(isShowLoading: Boolean, isSwitchingSymbol: Boolean = false) {
        when (selectedInterval) {
            "Tick" -> {
                symbolsChartPeriod(isShowLoading, 0, isSwitchingSymbol)
                return
            }
            "1m" -> {
                symbolsChartPeriod(isShowLoading, 1, isSwitchingSymbol)
                return
            }
            "5m" -> {
                symbolsChartPeriod(isShowLoading, 5, isSwitchingSymbol)
                return
            }
            "15m" -> {
                symbolsChartPeriod(isShowLoading, 15, isSwitchingSymbol)
                return
            }
            "30m" -> {
                symbolsChartPeriod(isShowLoading, 30, isSwitchingSymbol)
                return
            }
            "1h" -> {
                symbolsChartPeriod(isShowLoading, 60, isSwitchingSymbol)
                return
            }
            "4h" -> {
                symbolsChartPeriod(isShowLoading, 240, isSwitchingSymbol)
                return
            }
            "1D" -> {
                symbolsChartPeriod(isShowLoading, 1440, isSwitchingSymbol)
                return
            }
            "1W" -> {
                symbolsChartPeriod(isShowLoading, 10080, isSwitchingSymbol)
                return
            }
            "1M" -> {
                symbolsChartPeriod(isShowLoading, 43200, isSwitchingSymbol)
                return
            }
        }
    }

    /**
     * 暂停或者销毁时，停止定时任务
     */
    fun stopTimerRequest() {
        LogUtil.i(TAG,"停止定时任务")
        // Cancels only the timer; a chart request already in flight still completes and may start
        // a new timer.
        requestKLineTimerJob?.cancel()
    }

    // 延迟 initialDelay 后，每隔 interval 执行一次 action
    private suspend fun repeatWhile(
        initialDelay: Long, interval: Long, action: () -> Unit
    ) {
        // coroutineScope ties the loop to the launching job. Cancelling requestKLineTimerJob makes
        // delay throw, and that cancellation ends the loop.
        coroutineScope {
            delay(initialDelay)
            while (isActive) {
                action()
                delay(interval)
            }
        }
    }

    /**
     * Returns silently for a null order. Success posts the open-order change event; a failure or
     * non-success response asks observers to reset the chart lines. Both response outcomes show
     * the server message.
     */
    private fun stTradePositionUpdate(tpPrice: String, slPrice: String, bean: ShareOrderData?) {
        if (bean == null) return
        val jsonObject = JsonObject().apply {
            addProperty("portfolioId", UserSession.getPortfolioId())
            addProperty("positionId", bean.stOrder.orEmpty())
            addProperty("takeProfit", tpPrice)
            addProperty("stopLoss", slPrice)
        }
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), jsonObject.toString())
        requestNetWithLoadingDefaults({
            ApiClient.tradeApi().stUpdatePosition(requestBody)
        }, {
            if (it.isSuccess()) {
                EventBus.getDefault().post("change_of_open_order")
                ToastUtils.showToast(it.message())
            } else {
                resetLineLiveData.postValue(true)
                ToastUtils.showToast(it.message())
            }
        }, {
            resetLineLiveData.postValue(true)
        }, true)
    }

    /**设置止盈止损，ST 账号走单独的接口*/
    fun setTakeProfitOrStopLoss(tpPrice: String, slPrice: String, bean: ShareOrderData?) {
        // ST sessions use the position endpoint with portfolio-based fields. For other sessions, a
        // null order sends nothing.
        if (UserSession.isStAccount()) {
            stTradePositionUpdate(tpPrice, slPrice, bean)
            return
        }
        if (bean != null) {
            val jsonObject = JsonObject().apply {
                // The reference id is the account id directly followed by the current time in
                // milliseconds, so repeated submissions get distinct ids.
                addProperty("referenceId", "${UserSession.getAccountId()}${System.currentTimeMillis()}")
                addProperty("account", UserSession.getAccountId())
                addProperty("positionId", bean.orderId)
                addProperty("tp", tpPrice)
                addProperty("sl", slPrice)
                addProperty("source", 101)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            requestNetWithLoadingDefaults({
                ApiClient.tradeApi().updatePosition(ThemeHelper.getEventId(), requestBody)
            }, {
                // This one code is routed to tokenErrorLiveData for the screen to handle, and no
                // message or line reset is shown for it.
                if (it.code() == "400503") {
                    tokenErrorLiveData.value = it.message()
                } else {
                    LogUtil.i(TAG, "code:${it.code()}, info:${it.message()}, msg:${it.message()}")
                    if (!it.isSuccess()) {
                        showFailedMessage(it.message())
                        resetLineLiveData.postValue(true)
                    } else {
                        showSuccessMessage(it.message())
                        EventBus.getDefault().post("order_change_success")
                    }
                }
            }, {
                resetLineLiveData.postValue(true)
            }, true)
        }
    }

    /**设置当前显示订单线的订单*/
    fun setOrderLine(isUpdatePositionToFirst: Boolean = false) {
        // Keeps the globally selected order when it still exists. An unknown order number falls
        // back to index 0 without updating the global number, while "0" selects the first order
        // and records its id.
        if (shareOrderList.isNotEmpty()){
            if (isUpdatePositionToFirst){
                shareOrderData = shareOrderList.getOrNull(0)
                KLineGlobalState.selectedOrderNo = shareOrderData?.orderId ?: "0"
            }else {
                val index = if (KLineGlobalState.selectedOrderNo != "0"){
                    findIndexForOrderNo()
                }else {
                    KLineGlobalState.selectedOrderNo = shareOrderList[0].orderId.ifNull()
                    0
                }
                shareOrderData = shareOrderList[index]
            }
        }else {
            shareOrderData = null
        }
    }

    /**
     * The return inside forEachIndexed exits the whole function with the first matching index. No
     * match yields 0, which is valid because callers check that the list is not empty.
     */
    private fun findIndexForOrderNo():Int{
        shareOrderList.forEachIndexed { index, shareOrderData ->
            if (shareOrderData.orderId == KLineGlobalState.selectedOrderNo){
                return index
            }
        }
        return 0
    }

    /**
     * Recomputed on every read from shareOrderData. It prefers the preformatted profitUI text and
     * falls back to formatting the raw profit when that text is null or empty.
     */
    val orderData: OrderData? get() {
        val shareOrderData = this.shareOrderData
        return if (shareOrderData != null) {
            val sDiff = if (!shareOrderData.profitUI.isNullOrEmpty()) {
                shareOrderData.profitUI
            } else {
                shareOrderData.profit.formatProfit()
            }
            OrderData(
                shareOrderData.volume.formatVolume(2, false),
                shareOrderData.orderId.orEmpty(),
                OrderTypes.isBuyOrder(shareOrderData.orderType),
                shareOrderData.openPrice.toFloatOrDefault(),
                shareOrderData.tp.toFloatOrDefault(),
                shareOrderData.sl.toFloatOrDefault(),
                shareOrderData.orderType,
                sDiff.orEmpty(),
                UserSession.getCurrency()
            )
        } else null
    }

    /**
     * For buy orders, take-profit fails only when compare returns -1 against the first bound, and
     * stop-loss only when it returns 1 against the second. Other orders swap those results, so
     * equal prices always pass.
     */
    fun isTpSlPriceValidate(price: String, isTp: Boolean): Boolean {
        val computeMarketTakeProfitAndStopLossPair = computeMarketTakeProfitAndStopLoss()
        return if (OrderTypes.isBuyOrder(shareOrderData?.orderType)) {
            if (isTp) {
                price.compare(computeMarketTakeProfitAndStopLossPair.first) != -1

            } else {
                price.compare(computeMarketTakeProfitAndStopLossPair.second) != 1
            }
        } else {
            if (isTp) {
                price.compare(computeMarketTakeProfitAndStopLossPair.first) != 1
            } else {
                price.compare(computeMarketTakeProfitAndStopLossPair.second) != -1
            }
        }
    }

    /**
     * Uses the same bounds as isTpSlPriceValidate, so the message quotes exactly the limit the
     * check applied.
     */
    fun tpSlToastTipStr(isTp: Boolean,context: Context): String {
        val computeMarketTakeProfitAndStopLossPair = computeMarketTakeProfitAndStopLoss()
        return if (OrderTypes.isBuyOrder(shareOrderData?.orderType)) {
            if (isTp) {
                context.getString(
                    R.string.take_profit_price_to_be_more_x,
                    computeMarketTakeProfitAndStopLossPair.first
                )
            } else {
                context.getString(
                    R.string.stop_loss_price_to_be_less_x,
                    computeMarketTakeProfitAndStopLossPair.second
                )
            }
        }else {
            if (isTp) {
                context.getString(
                    R.string.take_profit_price_to_be_less_x,
                    computeMarketTakeProfitAndStopLossPair.first
                )
            } else {
                context.getString(
                    R.string.stop_loss_price_to_be_more_x,
                    computeMarketTakeProfitAndStopLossPair.second
                )
            }
        }
    }

    /**
     * Without a product, both bounds are "0". Otherwise first is the take-profit bound and second
     * the stop-loss bound for the current order's side.
     */
    private fun computeMarketTakeProfitAndStopLoss(): Pair<String, String> {
        if (data == null)
            return Pair("0", "0")

        val stopLevel = data?.stopLevel
        val digits = data?.digits ?: 2

        // movePointLeft gives one price step. For example, 5 digits give "0.00001", so a stopLevel
        // of 30 gives 0.00030, and a buy at bid 1.10000 yields 1.10030 and 1.09970.
        val minBuyMarketTakeProfit =  BigDecimal.ONE.movePointLeft(digits).toPlainString()
        // The distance from the market is stopLevel divided by 10^digits at scale 8. digits
        // falls back to 2.
        val actualTakeProfitPrice = stopLevel.multiplyScaled(minBuyMarketTakeProfit.toString(), 8)

        val buyMarketTakeProfit: String
        val sellMarketTakeProfit: String
        // Non-buy orders measure from ask: first = ask - distance, second = ask + distance. Buy
        // orders measure from bid: first = bid + distance, second = bid - distance.
        if (!OrderTypes.isBuyOrder(shareOrderData?.orderType)) {
            val maxBuyMarketTakeProfitPrice = data?.ask.toString().subtract(actualTakeProfitPrice)
            buyMarketTakeProfit = maxBuyMarketTakeProfitPrice.formatDigits(data?.digits ?: 2)

            val minSellMarketTakeProfitPrice = data?.ask.toString().add(actualTakeProfitPrice)
            sellMarketTakeProfit = minSellMarketTakeProfitPrice.formatDigits(data?.digits ?: 2)
        } else {
            val minBuyMarketTakeProfitPrice = data?.bid.toString().add(actualTakeProfitPrice)
            buyMarketTakeProfit = minBuyMarketTakeProfitPrice.formatDigits(data?.digits ?: 2)

            val maxSellMarketTakeProfitPrice = data?.bid.toString().subtract(actualTakeProfitPrice)
            sellMarketTakeProfit = maxSellMarketTakeProfitPrice.formatDigits(data?.digits ?: 2)
        }
        return Pair(buyMarketTakeProfit, sellMarketTakeProfit)
    }

    /**
     * Each report builds a fresh JSON object and sends it under a fixed event name.
     */
    fun reportCandleStickChartPageClick(buttonName: String) {
        val jsonObject = JSONObject()
        jsonObject.put("field_name", "Chart mode")
        jsonObject.put("button_name", buttonName)
        SensorsTracker.track("CandlestickchartPage_SettingPopup_Click",jsonObject)
    }

    fun reportCandleStickChartPageView(chartType: String) {
        val jsonObject = JSONObject()
        jsonObject.put("chart_type", chartType)
        SensorsTracker.track("CandlestickchartPage_View",jsonObject)
    }

    /**
     * Only the indicator is sent; it is reported under the metrics_tab key.
     */
    fun reportIndicatorBuryPoint(category: String?, indicator: String?) {
        val jsonObject = JSONObject()
        jsonObject.put("metrics_tab", indicator)
        SensorsTracker.track("CandlestickchartPage_MetricsTab_Click",jsonObject)
    }

    /**
     * Stops the refresh timer when the model is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        stopTimerRequest()
    }

    /**从产品列表中更新当前 symbol 的数据*/
    fun updateData() {
        // Refreshes the product snapshot, including ask, bid and digits, from the shared product
        // list. The old data is kept if the symbol is no longer listed.
        val findData =ShareMarketManager.getProductList().find {
            it.symbol == this.symbol
        }
        findData?.let {
            this.symbol = it.symbol
            data = it
            digits = it.digits
        }
    }

    /**获取订单记录的列表*/
    val orderRecordEntityList: List<OrderRecordEntity> get() {
        // Rebuilt on every read. Each order of the current symbol contributes its open time in
        // seconds (parsed milliseconds divided by 1000) and its side.
        val orderRecordEntityList = mutableListOf<OrderRecordEntity>()
        val orderList = ShareMarketManager.getOrderList()
        val currentSymbolOrderList = orderList.filter {
            symbol == it.symbol
        }
        currentSymbolOrderList.forEach {
            val orderRecordEntity =  OrderRecordEntity()
            orderRecordEntity.openTime = DateParser.parseTime(it.openTimeStr, "dd/MM/yyyy HH:mm:ss") / 1000
            orderRecordEntity.isBuy = OrderTypes.isBuyOrder(it.orderType)
            orderRecordEntityList.add(orderRecordEntity)
        }
        return orderRecordEntityList
    }

    /**
     * Seconds covered by one bar of the selected interval. Tick counts as 60 like 1m, a month is
     * fixed at 30 days (2592000), and unknown labels fall back to one day.
     */
    val secondFromInterval: Long
        get() = when (selectedInterval) {
            "Tick", "1m" -> {
                60L
            }
            "5m" -> {
                300L
            }
            "15m" -> {
                900L
            }
            "30m" -> {
                1800L
            }
            "1h" -> {
                3600L
            }
            "4h" -> {
                14400L
            }
            "1D" -> {
                86400L
            }
            "1W" -> {
                604800L
            }
            "1M" -> {
                2592000L
            }
            else -> 86400L
        }

    /**
     * Does nothing mid-switch. The first resume after isDuplicateLoad is set only consumes the
     * flag; later resumes reload the newest bars without scrolling to the start, and a successful
     * reload restarts the timer.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        if (isSwitching) return
        if (isDuplicateLoad) {
            isDuplicateLoad = false
        } else {
            symbolsChart(false, false, false,isNeedScrollToStart = false)
        }
    }

    /**
     * The timer stays stopped until the next successful reload or refresh restarts it.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        LogUtil.i(REQUEST_TAG, "onPause ${owner}")
        stopTimerRequest()
    }
}
