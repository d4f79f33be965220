/*
 * Loads the details of one closed trading position and turns them into display data for a screen.
 * Creating the view model resets the status to Idle and sends one request.
 * UserSession.isStAccount() picks both the endpoint in doRequestV2 and how processHistoryDataV2
 * casts the response, so the two checks must agree. A successful response becomes one header
 * object and a list of close-detail rows, each posted to its own LiveData, and then the status
 * moves to Content; a missing body or a failed request gives Error. A separate LiveData carries
 * bottom-dialog state that the screen sets.
 */
package cn.com.torrovo.history.viewmodel

import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.history.data.CloseDetails
import cn.com.torrovo.history.data.CloseDetailsV2
import cn.com.torrovo.history.data.HistoryDetailRequestParams
import cn.com.torrovo.history.data.HistoryDetailRequestParamsV2
import cn.com.torrovo.history.data.HistoryPositionDetailItemUiData
import cn.com.torrovo.history.data.HistoryPositionDetailUIHeader
import cn.com.torrovo.history.data.PositionDetailWrapper
import cn.com.torrovo.history.data.PositionDetailWrapperV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiClient
import unnamed.HistoryTextFormatter
import unnamed.UserSession
import unnamed.ifNull
import unnamed.requestNetWithLoading
import unnamed.toDisplayText
import unnamed.toValueText
import unnamed.arrangeBySeparator
import unnamed.NumberFormatUtils

/**
 * Each constructor value feeds only the request parameters. The first four build requestParams,
 * and openTime, closeTime, positionId and lastCloseOrderId build requestParamsV2.
 */
class HistoryPositionDetailViewModel(
    val orderId: String,
    val closeOrderId: String,
    val openTime: String,
    val closeTime: String,
    val positionId: String,
    val lastCloseOrderId: String
) : BaseViewModel() {
    /**
     * When posted, it always holds exactly one header, built from the response in use.
     */
    private val _historyPositionDetailHeader =
        MutableLiveData<List<HistoryPositionDetailUIHeader>>()
    val historyPositionDetailHeader: LiveData<List<HistoryPositionDetailUIHeader>> =
        _historyPositionDetailHeader


    /**
     * Holds one row per close detail. When the response has no close-detail list, nothing is
     * posted, so observers keep the previous value, or none on the first load.
     */
    private val _historyPositionDetail =
        MutableLiveData<List<HistoryPositionDetailItemUiData>>()
    val historyPositionDetail: LiveData<List<HistoryPositionDetailItemUiData>> =
        _historyPositionDetail


    /**
     * Idle is set on the main thread before each request, and Content is posted from the IO
     * coroutine. Error can come from either place.
     */
    private val _historyDetailStatus = MutableLiveData<DetailState>()
    /**
     * Observers see a status only when it differs from the last one. Two Error results in a row
     * reach them once.
     */
    val historyDetailStatus = _historyDetailStatus.distinctUntilChanged()


    /**
     * Written only through showBottomDialog.
     */
    private val _positionDetailBottomDialogState =
        MutableLiveData<BottomDialogState>()
    val positionDetailBottomDialogState: LiveData<BottomDialogState> =
        _positionDetailBottomDialogState

    /**
     * Used only for the strategy-trade request when isStAccount() is true.
     */
    private var requestParams =
        HistoryDetailRequestParams(orderId, closeOrderId, openTime, closeTime)
    /**
     * Used only for the trade API, converted with toBody() at request time.
     */
    private var requestParamsV2 = HistoryDetailRequestParamsV2(
        trstartTime = openTime,
        trendTime = closeTime,
        positionId =positionId,
        lastCloseOrderId=lastCloseOrderId

    )

    /**
     * Starts the single automatic load for this instance. Any later load goes through
     * getHistoryPositionDetail.
     */
    init {
        getHistoryPositionDetail()
    }

    /**
     * Star-typed so that both response shapes can pass through requestNetWithLoading. The branch
     * chosen here must match the cast in processHistoryDataV2.
     */
    private suspend fun doRequestV2(): ApiResponse<*> {
        return if (UserSession.isStAccount()) {
            ApiClient.strategyTradeApi().getOrderDetail(requestParams)
        } else {
            ApiClient.tradeApi().getDealDetail(requestParamsV2.toBody())
        }
    }

    /**
     * A null body posts Error and returns false. Otherwise the header is posted before the status,
     * and the method returns true.
     */
    private suspend fun onStSuccess(result: ApiResponse<PositionDetailWrapper>): Boolean {
        if (result.data == null) {
            _historyDetailStatus.postValue(DetailState.Error)
            return false
        }
        _historyPositionDetailHeader.postValue(mutableListOf(transformHeader(result.data)))
        // Only a null list returns early with Content. An empty list goes on to the map and posts
        // an empty row list.
        val details = result.data.closeDetails ?: run {
            _historyDetailStatus.postValue(DetailState.Content)
            return true
        }
        val list = details.map { data ->
            transformDetail(data)
        }
        _historyPositionDetail.postValue(list.toMutableList())
        _historyDetailStatus.postValue(DetailState.Content)
        return true
    }


    /**
     * Mirrors onStSuccess for the non-strategy response, reading closeDetailsExtends in place of
     * closeDetails.
     */
    private suspend fun onSuccessV2(result: ApiResponse<PositionDetailWrapperV2>): Boolean {
        if (result.data == null) {
            _historyDetailStatus.postValue(DetailState.Error)
            return false
        }
        _historyPositionDetailHeader.postValue(mutableListOf(transformHeaderV2(result.data)))
        val details = result.data.closeDetailsExtends ?: run {
            _historyDetailStatus.postValue(DetailState.Content)
            return true
        }
        val list = details.map { data ->
            transformDetailV2(data)
        }
        _historyPositionDetail.postValue(list.toMutableList())
        _historyDetailStatus.postValue(DetailState.Content)
        return true
    }

    /**
     * Runs on the IO dispatcher. The unchecked casts depend on isStAccount() giving the same
     * answer it gave when the request was made.
     */
    suspend fun processHistoryDataV2(
        result: ApiResponse<*>
    ) {
        if (UserSession.isStAccount()) {
            onStSuccess(result as ApiResponse<PositionDetailWrapper>)
        } else {
            onSuccessV2(result as ApiResponse<PositionDetailWrapperV2>)
        }
    }

    /**
     * Builds one row of seven label/value pairs. Label2 joins the volume and lots strings as
     * volume(lots). Label7 shows the comment text, and value7 shows the conditions.
     */
    private suspend fun transformDetail(value: CloseDetails): HistoryPositionDetailItemUiData {
        return HistoryPositionDetailItemUiData(
            label1 = getString(R.string.time),
            value1 = value.closeTimeStr.toDisplayText(),
            label2 = getString(R.string.volume) + "(" + getString(R.string.lots) + ")",
            value2 = value.volume.toValueText(),

            label3 = HistoryTextFormatter.formatLabel(getString(R.string.price)),
            value3 = value.closePrice.toValueText(),
            label4 = HistoryTextFormatter.formatLabel(getString(R.string.closing_pnl)),
            value4 = HistoryTextFormatter.formatPnl(value.closedPnl.toDisplayText()),
            label5 = HistoryTextFormatter.formatLabel(getString(R.string.charges)),
            value5 = NumberFormatUtils.formatAmount(value.commission).toDisplayText(),
            label6 = getString(R.string.reason),
            value6 = value.reason.toValueText(),
            label7 = value.comment.toValueText(),
            value7 = value.conditions.toValueText()
        )
    }

    /**
     * Same layout as transformDetail, except value2 comes from closeVolume rather than volume.
     */
    private suspend fun transformDetailV2(value: CloseDetailsV2): HistoryPositionDetailItemUiData {
        return HistoryPositionDetailItemUiData(
            label1 = getString(R.string.time),
            value1 = value.closeTimeStr.toDisplayText(),
            label2 = getString(R.string.volume) + "(" + getString(R.string.lots) + ")",
            value2 = value.closeVolume.toValueText(),

            label3 = HistoryTextFormatter.formatLabel(getString(R.string.price)),
            value3 = value.closePrice.toValueText(),
            label4 = HistoryTextFormatter.formatLabel(getString(R.string.closing_pnl)),
            value4 = HistoryTextFormatter.formatPnl(value.closedPnl.toDisplayText()),
            label5 = HistoryTextFormatter.formatLabel(getString(R.string.charges)),
            value5 = NumberFormatUtils.formatAmount(value.commission).toDisplayText(),
            label6 = getString(R.string.reason),
            value6 = value.reason.toValueText(),
            label7 = value.comment.toValueText(),
            value7 = value.conditions.toValueText()
        )
    }

    /**
     * A cmd of 0 gives "B" with color c00c79c, and any other value gives "S" with cf44040. The
     * closePrice field takes openPrice. volValue joins volume and totalVolume with toString, so 1
     * and 3 give "1/3". The commission text joins the commission and swap with "/" before
     * arrangeBySeparator runs.
     */
    private suspend fun transformHeader(value: PositionDetailWrapper): HistoryPositionDetailUIHeader {
        return HistoryPositionDetailUIHeader(
            buy = if (value.cmd == 0) "B" else "S",
            buyBackgroundColor = getColor(if (value.cmd == 0) R.color.c00c79c else R.color.cf44040),
            symbol = value.symbol ?: "",
            coinName = value.baseSymbol ?: "",
            orderId = value.order ?: "",
            partially = if (value.partClose) {
                // The builder starts empty, so spanStart is 0 and the color covers the whole text.
                // INCLUSIVE_EXCLUSIVE would also color any text later inserted at the start.
                val spannableStringBuilder = SpannableStringBuilder()
                val red = getColor(R.color.ce35728)
                val colorSpan = ForegroundColorSpan(red)
                val spanStart = spannableStringBuilder.length
                spannableStringBuilder.append(getString(R.string.partially_closed))
                spannableStringBuilder.setSpan(
                    colorSpan,
                    spanStart,
                    spannableStringBuilder.length,
                    SPAN_INCLUSIVE_EXCLUSIVE
                )
                // Freezes the builder into an immutable SpannedString for the header.
                SpannedString(spannableStringBuilder)
            } else {
                // Same text type as the partial branch but with no color span.
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(getString(R.string.closed))
                SpannedString(spannableStringBuilder)
            },
            volLabel = getString(R.string.closed) + "/" + getString(R.string.vol_lots) + " (" + getString(
                R.string.lots
            ) + ")",
            volValue = value.volume.toString() + "/" + value.totalVolume.toString(),

            volValueInt = value.volume,

            closingPnlLabel = HistoryTextFormatter.formatLabel(getString(R.string.closing_pnl)),
            closingPnlValue = HistoryTextFormatter.formatPnl(value.closedPnl.toDisplayText()),
            netLabel = HistoryTextFormatter.formatLabel(getString(R.string.net_pnl)),
            netValue = HistoryTextFormatter.formatPnl(value.closedNetPnl.toDisplayText()),
            closePriceLabel = HistoryTextFormatter.formatLabel(getString(R.string.avg_close_price)),
            closePriceValue = value.avgClosePrice.toDisplayText(),
            commissionLabel = HistoryTextFormatter.formatLabel(getString(R.string.charges) + "/" + getString(R.string.swap)),
            commissionValue = ("" + (value.commission.toDisplayText()) + "/" + (value.swap.toDisplayText())).arrangeBySeparator("/").toDisplayText(),
            openTimeLabel = getString(R.string.open_time),
            openTimeValue = value.openTimeStr.toDisplayText(),
            closeTimeLabel = getString(R.string.close_time),
            closeTimeValue = value.closeTimeStr.toDisplayText(),
            closeDetails = if ((value.closeDetails == null || value.closeDetails.isEmpty())) {
                ""
            } else {
                // The title is set only when the close-detail list is non-null and non-empty;
                // otherwise closeDetails is the empty string.
                getString(R.string.close_details)
            },
            closePrice = value.openPrice.toValueText(),
            orderType = value.cmd.toString(),
            closeTime = value.closeTime.ifNull().toString()
        )
    }

    /**
     * Differs from transformHeader in its source fields. orderType picks B or S, positionId fills
     * orderId, and partialClose must equal 1 for the colored text. closeVolume fills both volume
     * fields.
     */
    private suspend fun transformHeaderV2(value: PositionDetailWrapperV2): HistoryPositionDetailUIHeader {
        return HistoryPositionDetailUIHeader(
            buy = if (value.orderType == 0) "B" else "S",
            buyBackgroundColor = getColor(if (value.orderType == 0) R.color.c00c79c else R.color.cf44040),
            symbol = value.symbol ?: "",
            coinName = value.baseSymbol ?: "",
            orderId = value.positionId ?: "",
            partially = if (value.partialClose == 1) {
                // Builds the same whole-text red span as in transformHeader.
                val spannableStringBuilder = SpannableStringBuilder()
                val red = getColor(R.color.ce35728)
                val colorSpan = ForegroundColorSpan(red)
                val spanStart = spannableStringBuilder.length
                spannableStringBuilder.append(getString(R.string.partially_closed))
                spannableStringBuilder.setSpan(
                    colorSpan,
                    spanStart,
                    spannableStringBuilder.length,
                    SPAN_INCLUSIVE_EXCLUSIVE
                )
                SpannedString(spannableStringBuilder)
            } else {
                // Gives the plain closed text, with no span.
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(getString(R.string.closed))
                SpannedString(spannableStringBuilder)
            },
            volLabel = getString(R.string.closed) + "/" + getString(R.string.vol_lots) + " (" + getString(
                R.string.lots
            ) + ")",
            volValue = value.closeVolume.toString() + "/" + value.totalVolume.toString(),

            volValueInt = value.closeVolume,
            closingPnlLabel = HistoryTextFormatter.formatLabel(getString(R.string.closing_pnl)),
            closingPnlValue = HistoryTextFormatter.formatPnl(value.closedPnl.toDisplayText()),
            netLabel = HistoryTextFormatter.formatLabel(getString(R.string.net_pnl)),
            netValue = HistoryTextFormatter.formatPnl(value.closedNetPnl.toDisplayText()),
            closePriceLabel = HistoryTextFormatter.formatLabel(getString(R.string.avg_close_price)),
            closePriceValue = value.avgClosePrice.toDisplayText(),
            commissionLabel = HistoryTextFormatter.formatLabel(getString(R.string.charges) + "/" + getString(R.string.swap)),
            commissionValue = ("" + (value.commission.toDisplayText()) + "/" + (value.swap.toDisplayText())).arrangeBySeparator("/").toDisplayText(),
            openTimeLabel = getString(R.string.open_time),
            openTimeValue = value.openTimeStr.toDisplayText(),
            closeTimeLabel = getString(R.string.close_time),
            closeTimeValue = value.closeTimeStr.toDisplayText(),
            closeDetails = if ((value.closeDetailsExtends == null || value.closeDetailsExtends!!.isEmpty())) {
                ""
            } else {
                // As in transformHeader, the title appears only for a non-empty
                // closeDetailsExtends.
                getString(R.string.close_details)
            },
            closePrice = value.openPrice.toValueText(),

            orderType = value.orderType.toString(),
            closeTime = value.closeTime.ifNull().toString()
        )
    }

    /**
     * Uses setValue, so it must be called on the main thread, and observers get the state at once.
     */
    fun showBottomDialog(positionDetailBottomDialogState: BottomDialogState) {
        _positionDetailBottomDialogState.value = positionDetailBottomDialogState
    }

    /**
     * Can be called again to reload. Setting Idle first matters for retries: because of
     * distinctUntilChanged, a second Error right after the first would be dropped, but Error,
     * Idle, Error reaches observers each time.
     */
    fun getHistoryPositionDetail() {
        _historyDetailStatus.value = DetailState.Idle
        requestNetWithLoading(
            this,
            { doRequestV2() },
            { result ->

                viewModelScope.launch(Dispatchers.IO) {
                    // The transforms are suspend functions that read strings and colors, so
                    // processing runs in a viewModelScope coroutine on IO and is cancelled with
                    // the view model.
                    processHistoryDataV2(
                        result as ApiResponse<*>
                    )
                }

            },
            {
                // A failed request sets Error directly, and no header or rows are posted.
                _historyDetailStatus.value = DetailState.Error
            },
            showLoading = true
        )
    }

    /**
     * Passes the six values through unchanged so that ViewModelProvider can build this view model
     * with constructor arguments.
     */
    class Factory(
        private val orderId: String,
        private val closeOrderId: String,
        private val openTime: String,
        private val closeTime: String,
        private val positionId: String,
        private val lastCloseOrderId: String
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always returns this view model cast to T, so the factory
         * must only be asked for HistoryPositionDetailViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HistoryPositionDetailViewModel(orderId, closeOrderId, openTime, closeTime, positionId, lastCloseOrderId) as T
        }
    }

}
