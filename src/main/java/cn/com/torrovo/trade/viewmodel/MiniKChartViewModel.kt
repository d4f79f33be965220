/*
 * Drives a small candlestick chart. Saved chart settings are read at construction. An interval
 * label is mapped to a period in minutes, and candle history is requested from one of two trade
 * APIs depending on the account type. Each parsed response goes out through event LiveData as a
 * fresh list, an appended older page or an auto-refresh batch. A successful non-load-more response
 * starts a coroutine timer aligned to the next period boundary, and that timer re-requests the
 * chart while isExpand is true. Lifecycle callbacks refetch on resume and stop the timer on pause
 * and when cleared.
 */
package cn.com.torrovo.trade.viewmodel

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.data.trade.KChartData
import cn.com.torrovo.data.trade.KChartDataV2
import cn.com.torrovo.trade.bean.kchart.KLineSettingData
import cn.com.torrovo.util.GsonUtil
import com.github.zaldavex.kchartlib.helper.bean.KLineEntity
import com.github.zaldavex.kchartlib.helper.bean.KLineOptionData
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.AreaKLineStyle
import unnamed.BarKLineStyle
import unnamed.CandleKLineStyle
import unnamed.ChartSettingLoader
import unnamed.ChartSettings
import unnamed.DateFormatter
import unnamed.DigitsStore
import unnamed.EventLiveData
import unnamed.KLineIndicatorFactory
import unnamed.KLineSettingCache
import unnamed.KLineStyle
import unnamed.LineKLineStyle
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.MainDrawType
import unnamed.MainDrawTypeParser
import unnamed.NumberFormatUtils
import unnamed.Prefs
import unnamed.StateLiveData
import unnamed.ThemeHelper
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoadingDefaults
import unnamed.toIntSafe
import unnamed.toLongOrZero

/**
 * Acts as a lifecycle observer, so onResume and onPause run for whichever owner registers it; the
 * request methods and response handlers share the flag and time fields below.
 */
class MiniKChartViewModel : BaseViewModel(), DefaultLifecycleObserver {

    /**
     * Filled with factory defaults during init and replaced again whenever initKlineIndicatorData
     * is called.
     */
    var klineIndicatorData: KLineOptionData? = null
    /**
     * Chosen in initKlineOptionData from the saved style key; any unrecognised key yields
     * AreaKLineStyle.
     */
    var klineStyle: KLineStyle? = null

    /**
     * Gate for the refresh timer: startTimerRequestKline returns without scheduling anything while
     * this is false.
     */
    var isExpand: Boolean = false
    /**
     * Minutes per candle, used in the request body, the timer interval and the log label;
     * requestKChartData stores 1 for "Tick", so after that call it is never 0.
     */
    var period: Int = 0
    /**
     * Supplies the symbol for requests; during timer refresh a value whose ask and bid are both 0f
     * suppresses the request.
     */
    var data: ShareProductData? = null

    /**
     * Every response and failure handler here resets this to false; this class never sets it to
     * true.
     */
    var isRequestLoadMore = false
    /**
     * While true, onResume skips its refetch; handlers clear it only for requests started with
     * isSwitchingSymbol.
     */
    var isSwitching = false

    /**
     * Lets the first onResume pass without a refetch, since the initial load is started elsewhere.
     */
    private var isFirstLoad = true



    /**
     * Parsed main-chart indicators from the cached user setting, with NONE and unparsable names
     * removed.
     */
    var mainIndicatorList: List<MainDrawType> = mutableListOf()

    /**
     * Last candle of the most recent full list (not load-more, not auto-refresh), or null when
     * that list ended up empty.
     */
    var lastKLineEntity: KLineEntity? = null

    /**
     * Set false when symbolsChart starts a request and set true only when setKChartData or
     * setKChartDataV2 parses a response.
     */
    var isRequestEnd = true

    /**
     * Changed only in the failure branch of setKChartDataV2: a response with an empty klines list
     * sets it false, and any other failure sets it true.
     */
    var isEnableLoadMore = true

    /**
     * Holds the label of the current interval; the isTimeShare initializer below replaces this
     * default with the saved label.
     */
    var selectedInterval: String = "15m"
        private set

    // 同时用已保存的周期覆盖 selectedInterval
    var isTimeShare: Boolean = (SpManager.getChartTypeText("15m").also { selectedInterval = it } == "Tick")
        private set

    /**
     * Posted once per timer tick, just before the auto-refresh request is sent.
     */
    val drawNextDataLiveData by lazy { EventLiveData<Unit>() }
    /**
     * Carries an older page of candles for load-more requests, already filtered to times before
     * toTimeStr.
     */
    var addListLiveData: EventLiveData<List<KLineEntity>> = EventLiveData()
    /**
     * Carries the small batch fetched by a timer tick.
     */
    var autoRefreshLiveData: EventLiveData<List<KLineEntity>> = EventLiveData()
    /**
     * The first value is isNeedScrollToStart, and the second is the complete new list that
     * replaces the chart.
     */
    var newListLiveData: EventLiveData<Pair<Boolean, List<KLineEntity>>> = EventLiveData()
    /**
     * Posts false on any parsed success; posts true on failure or empty data, but only for
     * non-load-more requests.
     */
    var noDataLiveData: StateLiveData<Boolean> = StateLiveData()
    /**
     * Updated only by setKChartData, and only when the response's digits value is above 0.
     */
    var digits: Int = 0

    /**
     * Taken from the saved vibrate setting in initKlineOptionData.
     */
    var isVibrate = true

    /**主题选中样式1 成交量 涨 跌颜色 （字典 -> 绿 红）*/
    private val pairKlineColorStyle1 by lazy {
        (ContextCompat.getColor(VauApplication.context, R.color.c00c79c) to ContextCompat.getColor(
            VauApplication.context, R.color.cf44040
        ))
    }

    /**主题选中样式2 成交量 涨 跌颜色 （字典 -> 蓝 红）*/
    private val pairKlineColorStyle2 by lazy {
        (ContextCompat.getColor(VauApplication.context, R.color.c007fff) to ContextCompat.getColor(
            VauApplication.context, R.color.cf44040
        ))
    }

    /**当前字典 成交量 涨 跌颜色*/
    var currentColorStylePair = pairKlineColorStyle1

    /**
     * Property initializers have already run when this block starts, so selectedInterval and
     * isTimeShare hold the saved chart type; the indicator list, default option data and saved
     * style and colors are then loaded in that order.
     */
    init {
        initMainIndicatorList()

        initKlineIndicatorData()
        initKlineOptionData()
    }

    /**
     * Public so callers can reset the indicators to the factory defaults after construction.
     */
    fun initKlineIndicatorData() {
        klineIndicatorData = KLineIndicatorFactory.createDefaultOptionData()
    }

    /**
     * Reads three saved settings, calling ChartSettingLoader.load() before each Prefs.get, and
     * turns them into the style object, the color pair and the vibrate flag.
     */
    fun initKlineOptionData() {
        /**k线样式*/
        val key = "chart_setting_kline_style"
        val defaultValue = ChartSettings.defaultKlineStyle
        ChartSettingLoader.load()
        val klineStyleVaule = Prefs.get(key, defaultValue)

        // Maps the stored key to a style instance; only the candle, bar and line keys are matched,
        // and every other value, including the default if it is none of them, becomes an area
        // style.
        klineStyle = when (klineStyleVaule) {
            ChartSettings.candleStyleKey -> {
                CandleKLineStyle()
            }

            ChartSettings.barStyleKey -> {
                BarKLineStyle()
            }

            ChartSettings.lineStyleKey -> {
                LineKLineStyle()
            }

            else -> {
                AreaKLineStyle()
            }
        }

        /**字典*/
        val colorStyleKey = "chart_setting_style"
        val defaultColorStyleValue = ChartSettings.defaultColorStyle
        ChartSettingLoader.load()
        val colorStyle = Prefs.get(colorStyleKey, defaultColorStyleValue)

        // Only the default color key selects the green/red pair; any other stored value selects
        // the blue/red pair.
        currentColorStylePair = if (colorStyle == ChartSettings.defaultColorStyle) {
            pairKlineColorStyle1
        } else {
            pairKlineColorStyle2
        }

        /**震动*/
        val keyVibrate = "chart_setting_vibrate"
        ChartSettingLoader.load()
        // true is passed as the default, so vibration is on unless the setting was stored as
        // false.
        val vibrate = Prefs.get(keyVibrate, true)
        isVibrate = vibrate
    }

    /**
     * Fills KLineSettingCache once from KLineSettingData.getUserData(); if the cache is still null
     * afterwards, the method returns and leaves mainIndicatorList unchanged.
     */
    fun initMainIndicatorList() {
        if (KLineSettingCache.setting == null) {
            KLineSettingCache.setting = KLineSettingData.getUserData()
        }
        val userData = KLineSettingCache.setting ?: return
        // Names that parse to NONE or to null are dropped; the takeIf/orEmpty pair yields an empty
        // list in the same cases, so the result is a mutable list of the remaining types.
        mainIndicatorList = userData.mainChartNameList
            .mapNotNull { name -> MainDrawTypeParser.parse(name).takeIf { it != MainDrawType.NONE } }
            .takeIf { it.isNotEmpty() }
            .orEmpty()
            .toMutableList()
    }

    /**
     * Milliseconds until the next multiple of period within the current hour. For example, with
     * period 15 at 10:07:30, totalSeconds is 450, 450 % 900 is 450, and the delay is 450 s (450000
     * ms), so the tick lands at 10:15:00.
     */
    private fun calculateDelayTime(): Long {
        val intervalSeconds: Long = (period * 60).toLong()
        val calendar: Calendar = Calendar.getInstance()
        val minutes = calendar.get(Calendar.MINUTE)
        val seconds = calendar.get(Calendar.SECOND)
        val totalSeconds = (minutes * 60) + seconds

        // Only minute and second are used, so for period 60 the delay runs to the top of the next
        // hour.
        val remainderSeconds = totalSeconds.toLong() % intervalSeconds
        val delaySeconds = intervalSeconds - remainderSeconds
        return delaySeconds * 1000
    }

    /** 开启定时请求任务 */
    private var requestKLineTimerJob: Job? = null
    /**
     * Period the running timer was started with; startTimerRequestKline compares it with period to
     * decide whether the live job can be kept.
     */
    private var requestPeriod: Int = 0

    /**
     * Stops the refresh job when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        stopTimerRequest()
    }

    /**
     * Except on the first resume, this refetches a full list without a loading indicator and
     * without scrolling to the start; that success path restarts the timer that onPause stopped.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        LogUtil.i("MINI_K_REQUEST_TAG", "onResume isFirstLoad:${isFirstLoad}, $owner")
        if(isSwitching) return
        if (isFirstLoad) {
            isFirstLoad = false
        } else {
            symbolsChart(false, isLoadMore = false, isAutoRefresh = false, isNeedScrollToStart = false)
        }
    }

    /**
     * Pausing cancels the timer, and the next onResume refetch starts it again.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        LogUtil.i("MINI_K_REQUEST_TAG", "onPause $owner")
        stopTimerRequest()
    }

    /** 蜡烛周期转秒 */
    fun getSecondFromInterval(): Long =
        when (selectedInterval) {
            "1m" -> 60L
            "5m" -> 300L
            "15m" -> 900L
            "30m" -> 1_800L
            "1h" -> 3_600L
            "4h" -> 14_400L
            "1W" -> 604_800L
            "1M" -> 2_592_000L
            "Tick" -> 60L
            else -> 86_400L // 1D 兜底
        }

    /**
     * Cancels the job but keeps the reference, so the isActive check in startTimerRequestKline
     * sees false and a new job gets scheduled.
     */
    fun stopTimerRequest() {
        LogUtil.i(TAG, "停止定时任务")
        requestKLineTimerJob?.cancel()
    }

    /**
     * Runs action after initialDelay, then again every interval until the enclosing coroutine is
     * cancelled; the cancellation surfaces at delay. For example, with 450000 and 900000 ms the
     * calls come at 7.5 min, 22.5 min, 37.5 min, and so on.
     */
    private suspend fun repeatWhile(
        initialDelay: Long,
        interval: Long,
        action: () -> Unit
    ) {
        coroutineScope {
            delay(initialDelay)
            action()
            while (isActive) {
                delay(interval)
                action()
            }
        }
    }

    /**
     * 切换K线周期
     */
    fun requestKChartData(
        interval: String?,
        isShowLoading: Boolean,
        isSwitchingSymbol: Boolean = false,
    ) {
        // A null interval does nothing.
        interval ?: return
        // Turns the label into minutes; an unknown label returns before any state is changed.
        val newPeriod = when (interval) {
            "Tick" -> 0
            "1m" -> 1
            "5m" -> 5
            "15m" -> 15
            "30m" -> 30
            "1h" -> 60
            "4h" -> 240
            "1D" -> 1440
            "1W" -> 10080
            "1M" -> 43200
            else -> return
        }
        // Order matters because symbolsChart reads period. For example, "Tick" yields 0, which
        // sets isTimeShare and then requests with period 1, the same period as "1m".
        updateSelectedInterval(interval)
        isTimeShare = (newPeriod == 0)
        period = if (isTimeShare) 1 else newPeriod
        symbolsChart(isShowLoading, false, false, isSwitchingSymbol = isSwitchingSymbol)
    }

    /**
     * Changes only the label; no request is sent.
     */
    fun updateSelectedInterval(interval: String) {
        selectedInterval = interval
    }

    /**请求k线数据 */
    fun symbolsChart(
        isShowLoading: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true
    ) {
        // Every fetch path passes through here: initial, switch, resume, load-more and timer
        // ticks.
        LogUtil.i(
            "MINI_K_REQUEST_TAG",
            "请求k线数据 [symbolsChart]: isLoadMore: $isLoadMore, isAutoRefresh: $isAutoRefresh"
        )
        // The loading indicator is hidden by the response or failure handler.
        if (isShowLoading) {
            showLoading()
        }
        isRequestEnd = false
        // The account type picks the API: strategy accounts go to stChartHistory and
        // setKChartData, and all others go to chartHistory and setKChartDataV2.
        val isSTAccount = UserSession.isStAccount()
        val jsonMap = HashMap<String, String>()
        jsonMap["symbol"] = data?.symbol.ifNull()
        jsonMap["period"] = period.toString()
        // A null or unparsable toTimeStr gives -1, which then makes toTime the current time.
        val toTimeL = NumberFormatUtils.toLongOrDefault(toTimeStr, -1L)
        // Load-more with a parsable toTimeStr keeps that end time. Every other request ends at the
        // current epoch seconds plus AppConfig.timeZoneOffset hours, for example offset 2 adds 7200 s.
        this.toTime = if (toTimeL == -1L || !isLoadMore) {
            System.currentTimeMillis() / 1000 + AppConfig.timeZoneOffset * 60 * 60L
        } else {
            toTimeL
        }
        // Used only in log lines; an unlisted period such as 0 logs an empty type.
        finalLogType = when (period) {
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
        // Start time passed to the request, response and error logs of this call.
        startTimeMillisWs = System.currentTimeMillis()
        if (isSTAccount) {
            stChartHistory(jsonMap, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart)
        } else {
            chartHistory(jsonMap, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart)
        }
    }

    /**
     * Called on each timer tick. If data is null, both comparisons are false and the refresh still
     * runs; only ask and bid both equal to 0f skip it.
     */
    private fun requestKLineIntervals() {
        val shareData = data
        if (shareData?.ask == 0f && shareData?.bid == 0f) {
            return
        }
        drawNextDataLiveData.postValue(Unit)
        symbolsChart(false, isLoadMore = false, isAutoRefresh = true)
    }

    /**
     * Interval label for logs, filled by symbolsChart.
     */
    private var finalLogType: String? = null
    private var startTimeMillisWs = 0L
    /**
     * Epoch seconds as text; computed only in chartHistory, so stChartHistory logs whatever value
     * the last chartHistory call left.
     */
    private var fromTime: String? = null
    /**
     * Epoch seconds; the logs append "000" to make milliseconds for formatting.
     */
    private var toTime = 0L
    /**
     * Builds the request for the non-strategy API and sends the result to setKChartDataV2 with
     * isSTAccount false.
     */
    private fun chartHistory(
        jsonMap: HashMap<String, String>,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true
    ) {
        // "to" is sent only for load-more; other requests carry symbol, period and size.
        if (isLoadMore) {
            jsonMap["to"] = "$toTime"
        }
        // For example, a timer tick asks for 5 candles, while full loads and load-more ask for
        // 300.
        jsonMap["size"] = if (isAutoRefresh) "5" else "300"
        fromTime = "${DateFormatter.calcFromTime(period, toTime)}"
        val eventId = ThemeHelper.getEventId()
        LogUtils.logRequest("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "k-line", startTimeMillisWs)
        // On failure, the switching and load-more flags are cleared, the loader is hidden, no-data
        // is shown unless this was load-more, and the timer is stopped.
        requestNetWithLoadingDefaults(
            {
                //创建一个RequestBody(参数1：json串 参数2：数据类型)
                val requestBody = GsonUtil.toJson(jsonMap).toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.tradeApi().queryKline(requestBody, eventId)
            }, { kChartDataResponse ->
                LogUtil.d("MiniKChartViewModel", "接口返回:${kChartDataResponse.obj}")
                setKChartDataV2(kChartDataResponse, false, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart, eventId)
            }, {
                if (isSwitchingSymbol) {
                    isSwitching = false
                }
                isRequestLoadMore = false
                hideLoading()
                if (!isLoadMore) {
                    noDataLiveData.postValue(true)
                }
                stopTimerRequest()
                LogUtils.logError("symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "-1", "k-line", startTimeMillisWs)
            }
        )
    }

    /**
     * Request for strategy accounts: it always asks for 300 candles, even on timer ticks, and
     * builds the body before the call is made.
     */
    private fun stChartHistory(
        jsonMap: HashMap<String, String>,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true
    ) {
        if (isLoadMore) {
            jsonMap["to"] = "${toTime}"
        }
        jsonMap["size"] = "300"
        val eventId = ThemeHelper.getEventId()
        LogUtils.logRequest("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "k-line", startTimeMillisWs)
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), GsonUtil.getGson().toJson(jsonMap).toString())

        requestNetWithLoadingDefaults(
            {
                // The parsed response goes to setKChartData with isSTAccount true.
                ApiClient.strategyTradeApi().getKLine(requestBody, eventId)
            }, { kChartDataResponse ->
                setKChartData(kChartDataResponse, true, isLoadMore, isAutoRefresh, toTimeStr, isSwitchingSymbol, isNeedScrollToStart, eventId)
            }, {
                if (isSwitchingSymbol) {
                    isSwitching = false
                }
                isRequestLoadMore = false
                hideLoading()
                if (!isLoadMore) {
                    noDataLiveData.postValue(true)
                }
                stopTimerRequest()
                LogUtils.logError("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "-1", "k-line", startTimeMillisWs)
            }
        )
    }

    /**
     * 设置k线数据
     */
    private fun setKChartData(
        kChartResponse: ApiResponse<KChartData?>,
        isSTAccount: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true,
        eventId: String
    ) {
        // Both emptiness checks read the current UserSession state, not the isSTAccount argument,
        // to choose between data and obj.
        val isSTEmptyData = if (UserSession.isStAccount()) {
            kChartResponse.data == null
        } else {
            kChartResponse.obj == null
        }
        // A null list counts as not empty, so it passes the check and yields an empty entity list.
        val isEmptyKchart = if (UserSession.isStAccount()) {
            kChartResponse.data?.data?.list?.isEmpty() ?: false
        } else {
            kChartResponse.obj?.data?.list?.isEmpty() ?: false
        }
        // Request flags and the loader are reset before the success check, so both branches leave
        // them the same.
        isRequestEnd = true
        isRequestLoadMore = false
        hideLoading()
        if (kChartResponse.isSuccess() && !isSTEmptyData && !isEmptyKchart) {
            val kLineEntities = ArrayList<KLineEntity>()
            if (isSTAccount) {
                val st = kChartResponse.data
                val stKchartData = st?.data
                stKchartData?.list?.let {
                    kLineEntities.addAll(it)
                }
                if (kLineEntities.isNotEmpty()) {
                    // The digits value is applied only when it is positive, and then both
                    // DigitsStore and the digits field get it.
                    if(stKchartData?.digits.toIntSafe() > 0) {
                        DigitsStore.setDigits(stKchartData?.digits.toIntSafe())
                        this.digits = stKchartData?.digits.toIntSafe()
                    }
                }
            } else {
                val kChartData = kChartResponse.obj
                val kchartData = kChartData?.data
                kchartData?.list?.let {
                    kLineEntities.addAll(it)
                }
                if (kLineEntities.isNotEmpty()) {
                    if(kchartData?.digits.toIntSafe() > 0) {
                        DigitsStore.setDigits(kchartData?.digits.toIntSafe())
                        this.digits = kchartData?.digits.toIntSafe()
                    }
                }
            }
            // For example, with a toTimeStr of 1000 and timestamps 990, 1000 and 1010, only 990
            // remains.
            val toTimeLong = NumberFormatUtils.toLongOrDefault(toTimeStr, -1L)
            if (toTimeLong != -1L) {
                // 过滤掉不小于传入 to 参数的数据
                for (i in kLineEntities.size - 1 downTo 0) {
                    val entity = kLineEntities.getOrNull(i)
                    val isGt = entity?.timestampLong.toLongOrZero() >= toTimeLong
                    if (isGt) {
                        kLineEntities.removeAt(i)
                    }
                }
            }
            if (isSwitchingSymbol) {
                isSwitching = false
            }
            noDataLiveData.postValue(false)
            // Load-more only appends and does not touch the timer; the other two paths (re)start
            // the timer once data has arrived.
            if (isLoadMore) {
                addListLiveData.postValue(kLineEntities)
            } else {
                if (isAutoRefresh) {
                    autoRefreshLiveData.postValue(kLineEntities)
                    startTimerRequestKline()
                } else {
                    // Recorded before posting, so observers of newListLiveData can read the
                    // matching last candle.
                    lastKLineEntity = kLineEntities.lastOrNull()
                    newListLiveData.postValue(isNeedScrollToStart to kLineEntities)
                    startTimerRequestKline()
                }
            }

            LogUtils.logResponse("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}  count:${if (kLineEntities.isEmpty()) 0 else kLineEntities.size}", "k-line", startTimeMillisWs)
        } else {
            if (isSwitchingSymbol) {
                isSwitching = false
            }
            if (!isLoadMore) {
                noDataLiveData.postValue(true)
            }
            LogUtils.logError("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "${kChartResponse.code()}", "k-line", startTimeMillisWs)
        }
    }

    /**
     * 设置k线数据
     */
    private fun setKChartDataV2(
        kChartResponse: ApiResponse<KChartDataV2>,
        isSTAccount: Boolean,
        isLoadMore: Boolean,
        isAutoRefresh: Boolean,
        toTimeStr: String? = null,
        isSwitchingSymbol: Boolean = false,
        isNeedScrollToStart: Boolean = true,
        eventId: String
    ) {
        // Both branches read data, so the account type does not change either check here.
        val isSTEmptyData = if (UserSession.isStAccount()) {
            kChartResponse.data == null
        } else {
            kChartResponse.data == null
        }
        val isEmptyKchart = if (UserSession.isStAccount()) {
            kChartResponse.data?.klines?.isEmpty() ?: false
        } else {
            kChartResponse.data?.klines?.isEmpty() ?: false
        }
        isRequestEnd = true
        isRequestLoadMore = false
        hideLoading()
        // Unlike setKChartData, no digits are read from this response.
        if (kChartResponse.isSuccess() && !isSTEmptyData && !isEmptyKchart) {
            val kLineEntities = ArrayList<KLineEntity>()
            kChartResponse.data?.klines?.let {
                kLineEntities.addAll(it)
            }
            val toTimeLong = NumberFormatUtils.toLongOrDefault(toTimeStr, -1L)
            if (toTimeLong != -1L) {
                // 过滤掉不小于传入 to 参数的数据
                for (i in kLineEntities.size - 1 downTo 0) {
                    val entity = kLineEntities.getOrNull(i)
                    // Unparsable timestamps become -1 and are kept by the filter.
                    val timestamp = NumberFormatUtils.toLongOrDefault(entity?.timestamp, -1L)
                    val isGt = timestamp >= toTimeLong
                    if (isGt) {
                        kLineEntities.removeAt(i)
                    }
                }
            }
            if (isSwitchingSymbol) {
                isSwitching = false
            }
            noDataLiveData.postValue(false)
            if (isLoadMore) {
                addListLiveData.postValue(kLineEntities)
            } else {
                if (isAutoRefresh) {
                    autoRefreshLiveData.postValue(kLineEntities)
                    startTimerRequestKline()
                } else {
                    lastKLineEntity = kLineEntities.lastOrNull()
                    newListLiveData.postValue(isNeedScrollToStart to kLineEntities)
                    startTimerRequestKline()
                }
            }
            LogUtils.logResponse("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}  count:${if (kLineEntities.isEmpty()) 0 else kLineEntities.size}", "k-line", startTimeMillisWs)
        } else {
            if (isSwitchingSymbol) {
                isSwitching = false
            }
            if (!isLoadMore) {
                noDataLiveData.postValue(true)
            }
            // For example, an empty klines list disables load-more, while an error with a null or
            // non-empty payload enables it.
            isEnableLoadMore = !isEmptyKchart
            LogUtils.logError("eventid:${eventId} symbol:${data?.symbol}  type:${finalLogType}  from:${DateFormatter.format(fromTime + "000", "yyyy-MM-dd HH:mm:ss")}  to:${DateFormatter.format("${toTime}000", "yyyy-MM-dd HH:mm:ss")}", "${kChartResponse.code()}", "k-line", startTimeMillisWs)
        }
    }

    /** 按周期定时刷新k线 */
    private fun startTimerRequestKline() {
        // A live job with the same period is kept; otherwise the method proceeds only when the
        // chart is expanded.
        LogUtil.i(TAG, "准备开启 isActive: ${requestKLineTimerJob?.isActive}, isExpand:${isExpand}, requestPeriod:$requestPeriod, period:${period}")
        if (requestKLineTimerJob?.isActive == true && requestPeriod == period) {
            return
        }
        if (!isExpand) {
            return
        }
        requestPeriod = period
        LogUtil.i(TAG, "取消定时任务 requestPeriod:${requestPeriod}")
        // The old job is cancelled even when the new period gets no timer, so for example
        // switching to 240 minutes leaves no refresh running.
        requestKLineTimerJob?.cancel()
        // 开启定时器，周期不超过1h才进行定时刷新
        if (period <= 60) {
            // For example, period 15 gives an initial delay to the next quarter hour and a 900000
            // ms interval.
            val initialDelay = calculateDelayTime()
            val interval = period * 60 * 1000L
            LogUtil.i(TAG, "定时任务开启 initialDelay:${initialDelay}, interval:${interval}")
            requestKLineTimerJob = viewModelScope.launch { // this: CoroutineScope
                LogUtil.i(TAG, "调用")
                repeatWhile(initialDelay, interval) {
                    // 定时任务，每X秒执行一次
                    LogUtil.i(TAG, "请求接口 initialDelay:${initialDelay}, interval:${interval}")
                    requestKLineIntervals()
                }
            }
        }
    }

    companion object {
        private const val REQUEST_TAG = "MINI_K_REQUEST_TAG"
        private const val TAG = "MiniKChartViewModel"
    }

}
