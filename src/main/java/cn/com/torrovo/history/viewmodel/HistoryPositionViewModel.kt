/*
 * Backs the closed-position history screen by keeping the symbol and time filters, paging state
 * and two sets of request parameters, and turning server answers into LiveData and SharedFlow
 * values for the UI. UserSession.isStAccount() is checked on every request and result, and it
 * picks one of two paths. Strategy accounts use requestParams with page-number paging. Other
 * accounts use requestParamsV2, whose paging also carries a cursor taken from the last shown item.
 * Construction sets a seven-day range and then requests the list and statistics together.
 * Refreshes and filter changes reset paging before asking again, while load-more only fetches the
 * next list page.
 */
package cn.com.torrovo.history.viewmodel

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.history.data.HistoryItemData
import cn.com.torrovo.history.data.HistoryItemDataV2
import cn.com.torrovo.history.data.HistoryItemUiData
import cn.com.torrovo.history.data.HistoryOrderStatisticsBean
import cn.com.torrovo.history.data.ItemSymbolData
import cn.com.torrovo.history.data.OrderStatisticsRequestParams
import cn.com.torrovo.history.data.OrderStatisticsRequestParamsV2
import cn.com.torrovo.history.data.PositionRequestParams
import cn.com.torrovo.history.data.PositionRequestParamsV2
import cn.com.torrovo.history.data.StOrderStatisticsRequestParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.DateFormatter
import unnamed.BatchItemResult
import unnamed.PositionStatus
import unnamed.ShareMarketManager
import unnamed.TimeFilterViewModel
import unnamed.DialogShowStatus
import unnamed.PnlFormatter
import unnamed.TimeFilterTracker
import unnamed.batchRequestNetVarargs
import unnamed.formatSeparator
import unnamed.ifNull
import unnamed.orEmptyList
import unnamed.requestNetWithLoading
import unnamed.toDisplayText
import unnamed.toLiveData

/**
 * Implements TimeFilterViewModel, so an outside time picker drives the date range through
 * updateTimeFilter.
 */
class HistoryPositionViewModel() : BaseViewModel(), TimeFilterViewModel {

    //历史持仓页面状态
    private val _historyStatus = MutableLiveData<PositionStatus>()
    val historyStatus = _historyStatus.toLiveData()

    //历史持仓列表数据
    private val _historyData = MutableLiveData<MutableList<HistoryItemUiData>>()
    /**
     * A new list instance is posted on every change, so observers never see an existing list being
     * changed in place.
     */
    val historyData: LiveData<MutableList<HistoryItemUiData>> = _historyData

    //筛选用的原始品种列表，首次使用时生成，之后不再更改
    private val originSymbolList by lazy { ShareMarketManager.getProductList().filter { it.enable != "0" }.map {
        ItemSymbolData(it.symbol, it.baseSymbol, false)
    }.toMutableList().apply {
        add(0, ItemSymbolData("ALL", "ALL", true, isSendReset = true))
    } }

    //展示用的品种列表
    private val _symbolList = MutableLiveData<List<ItemSymbolData>>()
    val symbolList: LiveData<List<ItemSymbolData>> = _symbolList

    //选中品种，用于更新品种筛选状态
    private val _selectedSymbol = MutableLiveData<ItemSymbolData>()
    val selectedSymbol: LiveData<ItemSymbolData> = _selectedSymbol

    //展示的时间筛选
    private val _timeFilter = MutableLiveData<String>()
    val timeFilter: LiveData<String> = _timeFilter

    //弹框状态
    private val _dialogStatus = MutableLiveData<DialogShowStatus>()
    val dialogStatus: LiveData<DialogShowStatus> = _dialogStatus

    //历史持仓统计数据
    private val _statisticsFlow = MutableSharedFlow<HistoryOrderStatisticsBean>()
    /**
     * These are plain SharedFlows with no replay, so a value emitted while nothing collects is
     * dropped rather than kept for a later collector.
     */
    val statisticsFlow = _statisticsFlow.asSharedFlow()

    //历史持仓统计数据接口报错
    private val _statisticsErrorFlow = MutableSharedFlow<Boolean>()
    val statisticsErrorFlow = _statisticsErrorFlow.asSharedFlow()

    /**
     * Strategy accounts use these list parameters, paged by pageNum and pageSize. The start and
     * end times shown here are always replaced in init before any request is sent.
     */
    private var requestParams = PositionRequestParams("ALL",
        "2024-12-01 00:00:00", "2024-12-09 00:00:00", 1, 20
    )

    /**
     * Other accounts use these list parameters. Besides pageNum, lastCloseTime and lastPositionId
     * carry the paging cursor that getLastClosedTime and getLastPositionId fill in.
     */
    private var requestParamsV2 = PositionRequestParamsV2(symbol = "ALL",
        startTime = "2024-12-01 00:00:00", endTime = "2024-12-09 00:00:00",
        pageNum = 1, pageSize = 20, lastCloseTime = "1", lastPositionId = "1"
    )

    private var requestParamsOrderStatistics = OrderStatisticsRequestParams("ALL",
        startTime = "2024-12-01 00:00:00", endTime = "2024-12-09 00:00:00", queryType = 1
    )

    private var requestParamsOrderStatisticsV2 = OrderStatisticsRequestParamsV2(symbol = "ALL",
        startTime = "2024-12-01 00:00:00", endTime = "2024-12-09 00:00:00"
    )

    /**
     * Strategy accounts use these statistics parameters, which name the range from/to instead of
     * startTime/endTime.
     */
    private var requestParamsStOrderStatistics = StOrderStatisticsRequestParams(
        from = "2024-12-01 00:00:00", to = "2024-12-09 00:00:00"
    )

    /**
     * This must run before initHistoryData, because that request reads the parameter objects set
     * here. Both the shown range and the request range cover seven days ago through today, which
     * is eight calendar days counting today.
     */
    init {
        //默认7日
        val currentDateStr = DateFormatter.format(java.util.Date(), "dd/MM/yyyy")
        val calendar = java.util.Calendar.getInstance()
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -7)
        val sevenDaysAgoDateStr = DateFormatter.format(calendar.time, "dd/MM/yyyy")
        val sevenDaysAgoStr = "$sevenDaysAgoDateStr - $currentDateStr".formatSeparator("-")
        _timeFilter.value = sevenDaysAgoStr

        //重新赋值时间
        val endTime = DateFormatter.format(java.util.Date(), "yyyy-MM-dd 23:59:59") ?: ""
        val startTime = DateFormatter.format(calendar.time, "yyyy-MM-dd 00:00:00") ?: ""
        requestParams = requestParams.copy(startTime = startTime, endTime = endTime)
        requestParamsV2 = requestParamsV2.copy(startTime = startTime, endTime = endTime)
        requestParamsOrderStatistics = requestParamsOrderStatistics.copy(startTime = startTime, endTime = endTime)
        requestParamsOrderStatisticsV2 = requestParamsOrderStatisticsV2.copy(startTime = startTime, endTime = endTime)
        requestParamsStOrderStatistics = requestParamsStOrderStatistics.copy(from = startTime, to = endTime)

        initHistoryData()
    }

    /**
     * Pull-to-refresh is also the common path after a symbol or date change. It resets pageNum to
     * 1 and the cursor to "1", then sends the list and statistics requests together.
     */
    fun refreshHistoryData() {
        _historyStatus.value = PositionStatus.REFRESH_REQUESTING

        requestParams = requestParams.copy(pageNum = 1)
        requestParamsV2 = requestParamsV2.copy(pageNum = 1, lastCloseTime = getLastClosedTime(true), lastPositionId = getLastPositionId(true))

        batchRequestNetVarargs(
            this,
            { result ->
                handleOrderListResultV2(result[0])
                // The batch results come back in the same order as the request lambdas: index 0 is
                // the list and index 1 is the statistics.
                handleOrderStatisticsResult(result[1])
            },
            {
            },
            false,
            true,
            { doRequestV2() },
            { doRequestStatisticsV2() }
        )
    }

    //获取上次的闭仓时间-默认值为1，当刷新或者切换筛选条件的时候默认值赋值1
    private fun getLastClosedTime(isReset: Boolean = false):String{
        // Unless reset is asked for, the cursor is the closeTimeLong of the last item shown. It
        // falls back to "1" when the list is null or empty or that field is null.
        val lastClosedTime = if (isReset){
            "1"
        }else{
            //取_historyData中最后一条的closeTimeLong
            val list = _historyData.value
            val lastData: HistoryItemUiData? = list?.lastOrNull()
            lastData?.closeTimeLong.ifNull("1")
        }
        return lastClosedTime

    }

    //获取上次的仓单号-默认值为1,当刷新或者切换筛选条件的时候默认值赋值1
    private fun getLastPositionId(isReset: Boolean = false):String{
        // Works like getLastClosedTime, but takes positionId from the last item shown.
        val lastPositionId = if (isReset){
            "1"
        }else{
            val list = _historyData.value
            val lastData: HistoryItemUiData? = list?.lastOrNull()
            lastData?.positionId.ifNull("1")
        }
        return lastPositionId
    }
    /**
     * The return type is wildcarded so that both account types' list answers fit.
     * processHistoryDataV2 later checks isStAccount again to pick the cast.
     */
    private suspend fun doRequestV2(): ApiResponse<out ArrayList<out Any>> {
        return if (UserSession.isStAccount()) {
            ApiClient.strategyTradeApi().getOrderHistory(requestParams)
        } else {
            ApiClient.tradeApi().getPositionList(requestParamsV2.toBody())
        }
    }

    private suspend fun doRequestStatisticsV2(): ApiResponse<HistoryOrderStatisticsBean> {
        return if (UserSession.isStAccount()) {
            ApiClient.strategyTradeApi().getOrderStatistics(requestParamsStOrderStatistics)
        } else {
            ApiClient.tradeApi().getOrderStatistics(requestParamsOrderStatisticsV2.toBody())
        }
    }

    /**
     * pageNum goes up on both parameter sets before the request, and the V2 cursor is taken from
     * the current last item. On failure both page numbers go back down, so the next try asks for
     * the same page. For example, 3 becomes 4 for the request and returns to 3 if it fails.
     */
    fun loadMoreHistoryData() {
        _historyStatus.value = PositionStatus.LOAD_REQUESTING_NEXT_PAGE

        requestParams = requestParams.copy(pageNum = requestParams.pageNum + 1)
        requestParamsV2 = requestParamsV2.copy(pageNum = requestParamsV2.pageNum + 1, lastCloseTime = getLastClosedTime(false), lastPositionId = getLastPositionId(false))

        requestNetWithLoading(this, { doRequestV2() }, { result ->
            // An answer with an error status fails the page like a failed request below.
            if (!(result as ApiResponse<*>).isSuccess()) {
                requestParams = requestParams.copy(pageNum = requestParams.pageNum - 1)
                requestParamsV2 = requestParamsV2.copy(pageNum = requestParamsV2.pageNum - 1)
                _historyStatus.value = PositionStatus.LOAD_NEXT_PAGE_ERROR
                return@requestNetWithLoading
            }
            // The answer is changed into UI items off the main thread. The results are posted back
            // with postValue.
            viewModelScope.launch(Dispatchers.IO) {
                processHistoryDataV2(result as ApiResponse<*>, PositionStatus.LOAD_NEXT_PAGE_NO_DATA, PositionStatus.LOAD_NEXT_PAGE_SUCCESS)
            }
        }, {
            requestParams = requestParams.copy(pageNum = requestParams.pageNum - 1)

            requestParamsV2 = requestParamsV2.copy(pageNum = requestParamsV2.pageNum - 1)

            _historyStatus.value = PositionStatus.LOAD_NEXT_PAGE_ERROR
        })
    }

    /**
     * history数据处理，按账户类型区分接口数据，转换为展示数据
     */
    private suspend fun processHistoryDataV2(
        result: ApiResponse<*>,
        noDataStatus: PositionStatus = PositionStatus.NO_DATA,
        successStatus: PositionStatus = PositionStatus.REFRESH_SUCCESS
    ) {
        // The default statuses are the refresh ones, which handleOrderListResultV2 uses for the
        // first load, refresh and filter changes alike. loadMoreHistoryData passes the next-page
        // statuses instead.
        if (UserSession.isStAccount()) {
            onStSuccess(
                result = result as ApiResponse<ArrayList<HistoryItemData>>,
                noDataStatus = noDataStatus,
                successStatus = successStatus
            )
        }else{
            onSuccessV2(
            result = result as ApiResponse<ArrayList<HistoryItemDataV2>>,
            noDataStatus = noDataStatus,
            successStatus = successStatus
            )
        }
    }

    private suspend fun onSuccessV2(
        result: ApiResponse<ArrayList<HistoryItemDataV2>>,
        noDataStatus: PositionStatus,
        successStatus: PositionStatus
    ): Boolean {
        // When data is null, the list is left as it is and successStatus is skipped. The code
        // falls through to posting noDataStatus.
        val list = result.data
        if (list != null) {
            when (successStatus) {
                // A refresh replaces the whole list with the converted items, in server order.
                PositionStatus.REFRESH_SUCCESS -> {
                    _historyData.postValue(mutableListOf<HistoryItemUiData>().apply {
                        list.forEach {
                            add(transformV2(it))
                        }
                    }.toMutableList())
                }

                PositionStatus.LOAD_NEXT_PAGE_SUCCESS -> {
                    // This runs on the IO dispatcher. It appends to a copy of the current list and
                    // posts it, so observers receive a new list instance.
                    val curList = _historyData.value?.toMutableList() ?: mutableListOf()
                    list.forEach {
                        curList.add(transformV2(it))
                    }
                    _historyData.postValue(curList.toMutableList())
                }

                else -> {}
            }

            // successStatus is posted before the empty check. An empty page therefore posts
            // noDataStatus right after it. Because LiveData.postValue merges values posted before
            // the main thread runs, observers may only receive noDataStatus.
            _historyStatus.postValue(successStatus)
        }

        // Returns true when there was no data, whether it was null or empty.
        if(result.data?.isNotEmpty() == true){
            return false
        }else{
            _historyStatus.postValue(noDataStatus)
            return true
        }

    }

    private suspend fun onStSuccess(
        result: ApiResponse<ArrayList<HistoryItemData>>,
        noDataStatus: PositionStatus,
        successStatus: PositionStatus
    ): Boolean {
        // A null data field is treated as an empty list here. So unlike onSuccessV2, successStatus
        // is always posted and noDataStatus follows whenever the page is empty.
        val list = result.data.orEmptyList()
        when (successStatus) {
            PositionStatus.REFRESH_SUCCESS -> {
                _historyData.postValue(mutableListOf<HistoryItemUiData>().apply {
                    list.forEach {
                        add(transform(it))
                    }
                }.toMutableList())
            }

            PositionStatus.LOAD_NEXT_PAGE_SUCCESS -> {
                val curList = _historyData.value?.toMutableList() ?: mutableListOf()
                list.forEach {
                    curList.add(transform(it))
                }
                _historyData.postValue(curList.toMutableList())
            }

            else -> {}
        }

        _historyStatus.postValue(successStatus)

        if(result.data?.isNotEmpty() == true){
            return false
        }else{
            _historyStatus.postValue(noDataStatus)
            return true
        }
    }

    /**
     * 同时请求持仓列表和统计接口，分别处理两个结果
     */
    private fun initHistoryData() {

        // Unlike refreshHistoryData, this does not reset the V2 cursor. It relies on the "1"
        // values the fields hold at construction.
        _historyStatus.value = PositionStatus.INIT_REQUESTING

        requestParams = requestParams.copy(pageNum = 1)
        requestParamsV2 = requestParamsV2.copy(pageNum = 1)

        batchRequestNetVarargs(
            this,
            { result ->
                handleOrderListResultV2(result[0])
                handleOrderStatisticsResult(result[1])
            },
            {
            },
            false,
            true,
            { doRequestV2() },
            { doRequestStatisticsV2() }
        )
    }

    private fun handleOrderListResultV2(result: BatchItemResult) {
        if (result.isSuccess()) {
            val orderListRes = result.getResponse()
            if (orderListRes is ApiResponse<*>) {
                if (!orderListRes.isSuccess()) {
                    _historyStatus.value = PositionStatus.INIT_ERROR
                    return
                }
                // Error statuses are set on the main thread right away, while successful pages are
                // converted on IO and posted later.
                viewModelScope.launch(Dispatchers.IO) {
                    processHistoryDataV2(orderListRes)
                }
            }
        } else {
            // Any list failure, or an answer with an error status above, reports INIT_ERROR,
            // including during refresh and filter changes. A success whose response is not an
            // ApiResponse changes nothing.
            _historyStatus.value = PositionStatus.INIT_ERROR
        }
    }

    /**
     * Only a successful ApiResponse whose data is a HistoryOrderStatisticsBean reaches
     * statisticsFlow. A failed request, an error status or data of another type all emit true on
     * statisticsErrorFlow. A success whose response is not an ApiResponse emits nothing.
     */
    private fun handleOrderStatisticsResult(result: BatchItemResult) {
        if (result.isSuccess()) {
            val orderStatisticsRes = result.getResponse()
            if (orderStatisticsRes is ApiResponse<*>) {
                if (orderStatisticsRes.isSuccess()) {
                    val data = orderStatisticsRes.data()
                    if (data is HistoryOrderStatisticsBean) {
                        viewModelScope.launch {
                            _statisticsFlow.emit(data)
                        }
                    } else {
                        handleOrderStatisticsError()
                    }
                } else {
                    handleOrderStatisticsError()
                }
            }
        } else {
            handleOrderStatisticsError()
        }
    }

    private fun handleOrderStatisticsError() {
        viewModelScope.launch {
            _statisticsErrorFlow.emit(true)
        }
    }

    /**
     * Converts one non-strategy record into display fields. orderType 0 maps to "B" with the first
     * colour, and any other value maps to "S".
     */
    suspend fun transformV2(it: HistoryItemDataV2): HistoryItemUiData {
        // partialClose == 1 gives the partially-closed label, coloured over its full length. Any
        // other value gives the plain closed label. Both are wrapped in SpannedString so the
        // result can no longer be changed.
        val closePositionPriceSpan = if (it.partialClose == 1) {
            SpannableStringBuilder().let { span ->
                val red = getColor(R.color.ce35728)
                val colorSpan = ForegroundColorSpan(red)
                span.append(getString(R.string.partially_closed))
                span.setSpan(colorSpan, 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                SpannedString(span)
            }
        } else {
            SpannableStringBuilder().let { span ->
                span.append(getString(R.string.closed))
                SpannedString(span)
            }
        }
        // closeTimeLong and positionId set here are what getLastClosedTime and getLastPositionId
        // read when the next V2 page is requested.
        return HistoryItemUiData(
            type = if (it.orderType == 0) "B" else "S",
            typeColor = getColor(if (it.orderType == 0) R.color.c00c79c else R.color.cf44040),
            symbol = it.symbol,
            showSymbol = it.baseSymbol,
            orderId = it.orderId,
            positionId = it.positionId,
            closePositionPriceSpan = closePositionPriceSpan,
            closingPnlLabel = getString(R.string.closing_pnl),
            closingPnl = PnlFormatter.format(it.profit),
            netPnlLabel = getString(R.string.net_pnl),
            netPnl = PnlFormatter.format(it.totalProfit),
            volLabel = "${getString(R.string.closed)}/${getString(R.string.vol_lots)} (${getString(R.string.lots)})",
            volValue = "${it.closeVolume}/${it.totalVolume}",
            vol = it.closeVolume,
            entryPriceLabel = getString(R.string.entry_price),
            entryPrice = it.openPrice,
            chargesLabel = "${getString(R.string.charges)}/${getString(R.string.swap)}",
            chargesValue = "${it.commission ?: "-"}/${it.swap ?: "-"}".formatSeparator("/").ifNull("-/-"),
            avgClosePriceLabel = getString(R.string.avg_close_price),
            closePrice = it.closePrice,
            openTimeLabel = getString(R.string.open_time),
            openTimeValue = it.openTimeStr.toDisplayText(),
            closeTimeLabel = getString(R.string.close_time),
            closeTimeValue = it.closeTimeStr.toDisplayText(),
            openTimeLong = it.openTime,
            closeTimeLong = it.closeTime,
            isRecentlyCOD = it.recentlyCloseOrderDeal,
            openOrigin = it.openPrice,
            lastCloseOrderId = it.lastCloseOrderId,
            orderType = it.orderType.toString()
        )
    }
    /**
     * The strategy-account version of transformV2. It reads partClose as a Boolean, cmd as the
     * direction and order as the order id. positionId and lastCloseOrderId are not set here, and
     * the cursor they feed is only sent for non-strategy accounts.
     */
    suspend fun transform(it: HistoryItemData): HistoryItemUiData {
        val closePositionPriceSpan = if (it.partClose) {
            SpannableStringBuilder().let { span ->
                val red = getColor(R.color.ce35728)
                val colorSpan = ForegroundColorSpan(red)
                span.append(getString(R.string.partially_closed))
                span.setSpan(colorSpan, 0, span.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                SpannedString(span)
            }
        } else {
            SpannableStringBuilder().let { span ->
                span.append(getString(R.string.closed))
                SpannedString(span)
            }
        }
        return HistoryItemUiData(
            type = if (it.cmd == 0) "B" else "S",
            typeColor = getColor(if (it.cmd == 0) R.color.c00c79c else R.color.cf44040),
            symbol = it.symbol,
            showSymbol = it.baseSymbol,
            orderId = it.order,
            closePositionPriceSpan = closePositionPriceSpan,
            closingPnlLabel = getString(R.string.closing_pnl),
            closingPnl = PnlFormatter.format(it.profit),
            netPnlLabel = getString(R.string.net_pnl),
            netPnl = PnlFormatter.format(it.totalProfit),
            volLabel = "${getString(R.string.closed)}/${getString(R.string.vol_lots)} (${getString(R.string.lots)})",
            volValue = "${it.volume}/${it.totalVolume}",
            vol = it.volume,
            entryPriceLabel = getString(R.string.entry_price),
            entryPrice = it.openPrice,
            chargesLabel = "${getString(R.string.charges)}/${getString(R.string.swap)}",
            chargesValue = "${it.commission ?: "-"}/${it.swap ?: "-"}".formatSeparator("/").ifNull("-/-"),
            avgClosePriceLabel = getString(R.string.avg_close_price),
            closePrice = it.closePrice,
            openTimeLabel = getString(R.string.open_time),
            openTimeValue = it.openTimeStr.toDisplayText(),
            closeTimeLabel = getString(R.string.close_time),
            closeTimeValue = it.closeTimeStr.toDisplayText(),
            openTimeLong = it.openTime,
            closeTimeLong = it.closeTime,
            isRecentlyCOD = it.recentlyCloseOrderDeal,
            openOrigin = it.openPrice,
            orderType = it.cmd.toString()
        )
    }

    fun showDialog(dialogStatus: DialogShowStatus) {
        _dialogStatus.value = dialogStatus
    }

    /**
     * 按输入内容筛选品种列表，保留当前选中状态
     */
    fun inputSymbolFilter(symbol: String) {
        // An empty input brings back the full list including "ALL" and clears inputContent. The
        // selection is marked from _selectedSymbol, so before any selectSymbol call no item is
        // marked, not even "ALL".
        if(symbol.isEmpty()){//空文本
            //返回全部原始品种
            val resultList = originSymbolList.map {
                it.copy(selected = _selectedSymbol.value?.symbol == it.symbol, inputContent = "")
            }.toMutableList()
            _symbolList.value = resultList
        }else{
            //跳过第一项ALL，按输入内容过滤（忽略大小写）
            val resultList = mutableListOf<ItemSymbolData>()
            // Index 0 ("ALL") never appears in search results. Matching is a case-insensitive
            // substring test, so the input "ab" matches a symbol "XABY".
            originSymbolList.filterIndexed { index, itemSymbolData ->
                index != 0 && itemSymbolData.symbol.contains(symbol, ignoreCase = true)
            }.forEach {
                resultList.add(it.copy(selected = _selectedSymbol.value?.symbol == it.symbol, inputContent = symbol))
            }

            _symbolList.value = resultList.toMutableList()
        }

    }

    /**
     * Marks only the item whose symbol equals the argument. _selectedSymbol and inputContent are
     * not touched, so no request is sent.
     */
    fun initSymbolList(symbol: String) {
        val resultList = originSymbolList.map {
            it.copy(selected = it.symbol == symbol)
        }.toMutableList()

        _symbolList.value = resultList
    }

    /**
     * position refers to the list currently shown, which may be a filtered search result, not to
     * originSymbolList.
     */
    fun selectSymbol(position: Int) {
        try {

            val resultList =
                _symbolList.value?.toMutableList() ?: mutableListOf()
            // Every other item is unselected first, so exactly one item stays selected.
            resultList.forEachIndexed { index, _ ->
                if (resultList[index].selected) {
                    resultList[index] = resultList[index].copy(selected = false)
                }
            }
            resultList[position] = resultList[position].copy(selected = true)
            _symbolList.value = resultList.toMutableList()


            updateSymbolFilter(resultList[position])

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //筛选了品种，重新刷新成交记录
    private fun updateSymbolFilter(symbolInfo: ItemSymbolData) {
        // Choosing "ALL" sends the literal symbol "ALL", which is also the starting value of every
        // parameter object.
        _historyStatus.value = PositionStatus.SYMBOL_FILTER_REQUESTING

        requestParams = requestParams.copy(symbol = symbolInfo.symbol)

        // The V2 cursor is reset because rows after a filter change have nothing to do with the
        // old last row.
        requestParamsV2 = requestParamsV2.copy(symbol = symbolInfo.symbol, lastCloseTime = getLastClosedTime(true), lastPositionId = getLastPositionId(true))

        requestParamsOrderStatistics = requestParamsOrderStatistics.copy(symbol = symbolInfo.symbol)

        requestParamsOrderStatisticsV2 = requestParamsOrderStatisticsV2.copy(symbol = symbolInfo.symbol)

        requestParamsStOrderStatistics = requestParamsStOrderStatistics.copy(symbol = symbolInfo.symbol)

        // Stored before the refresh so that later inputSymbolFilter calls mark this symbol as
        // selected.
        _selectedSymbol.value = symbolInfo

        refreshHistoryData()
    }

    /**
     * time holds "yyyy-MM-dd HH:mm:ss" strings, which go straight into all five parameter objects.
     * They are only turned into "dd/MM/yyyy" for the shown label.
     */
    override fun updateTimeFilter(
        time: Pair<String, String>,
        selectedTimeType: String
    ) {
        try {
            _historyStatus.value = PositionStatus.DATE_FILTER_REQUESTING

            // A string that cannot be converted shows as an empty side of the label, while the raw
            // value is still sent to the server.
            val firstTime = DateFormatter.convert(time.first, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy") ?: ""
            val secondTime = DateFormatter.convert(time.second, "yyyy-MM-dd HH:mm:ss","dd/MM/yyyy") ?: ""
           _timeFilter.value = "$firstTime - $secondTime".formatSeparator("-")

            //时间变化后更新所有接口的时间参数并刷新
            requestParams = requestParams.copy(startTime = time.first, endTime = time.second)
            requestParamsV2 = requestParamsV2.copy(startTime = time.first, endTime = time.second, lastCloseTime = getLastClosedTime(true), lastPositionId = getLastPositionId(true))

            requestParamsOrderStatistics =
                requestParamsOrderStatistics.copy(startTime = time.first, endTime = time.second)

            requestParamsOrderStatisticsV2 =
                    requestParamsOrderStatisticsV2.copy(startTime = time.first, endTime = time.second)
            requestParamsStOrderStatistics = requestParamsStOrderStatistics.copy(from = time.first, to = time.second)
            refreshHistoryData()

            // Tracking runs after the refresh has been started, and only if nothing earlier in the
            // try block has thrown.
            TimeFilterTracker.track(selectedTimeType)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

}
