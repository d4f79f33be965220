package cn.com.torrovo.history.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.history.data.FundingData
import cn.com.torrovo.history.data.FundingDataV2
import cn.com.torrovo.history.data.FundingRequestParams
import cn.com.torrovo.history.data.FundingRequestParamsV2
import cn.com.torrovo.history.data.ItemFundingData
import unnamed.ApiClient
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * The funding history: the funding types a user can pick, the chosen one marked selected (its
 * typeName is the request's selectType, empty for "All"), and the records of that type.
 */
class FundingHistoryViewModel : BaseViewModel() {

    //类型筛选列表，选中项带 selected
    private val _typeList = MutableLiveData<List<ItemFundingData>>()
    val typeList: LiveData<List<ItemFundingData>> = _typeList

    /**
     * Builds the list once, with "All" chosen until the user picks another type; later calls keep
     * the current choice.
     */
    fun initTypesList() {
        if (!_typeList.value.isNullOrEmpty()) return
        val types = listOf(
            ItemFundingData(0, "", getString(R.string.all), true),
            ItemFundingData(1, "deposit", getString(R.string.deposit)),
            ItemFundingData(2, "withdrawal", getString(R.string.withdrawal)),
            ItemFundingData(3, "transfer", getString(R.string.transfer)),
            ItemFundingData(4, "other", getString(R.string.others)),
        )
        _typeList.value = types
    }

    //资金记录，两种账户的记录统一为 FundingDataV2
    private val _fundingList = MutableLiveData<List<FundingDataV2>>()
    val fundingList: LiveData<List<FundingDataV2>> = _fundingList

    /** True after a load that failed or that the server refused; false after one that came back. */
    private val _loadError = MutableLiveData<Boolean>()
    val loadError: LiveData<Boolean> = _loadError

    /**
     * Loads the records of the chosen type ("All" before the filter is opened): a copy-trading
     * account asks the strategy service, any other the trade service.
     */
    fun loadFundingHistory() {
        val type = _typeList.value?.firstOrNull { it.selected }?.typeName.orEmpty()
        requestNetWithLoading(this, {
            if (UserSession.isStAccount()) {
                ApiClient.strategyTradeApi().getFundingHistory(FundingRequestParams(selectType = type))
            } else {
                ApiClient.tradeApi().getFundList(FundingRequestParamsV2(fundType = type).toBody())
            }
        }, { result ->
            val response = result as ApiResponse<*>
            if (!response.isSuccess()) {
                _loadError.value = true
                return@requestNetWithLoading
            }
            _loadError.value = false
            _fundingList.value = (response.data() as? List<*>).orEmpty().mapNotNull { row ->
                when (row) {
                    is FundingDataV2 -> row
                    is FundingData -> FundingDataV2(
                        dealId = row.order,
                        fundTypeName = row.typeName,
                        amount = row.amount,
                        createTimeStr = row.timeStr,
                        comment = row.comment,
                        symbol = row.symbol
                    )
                    else -> null
                }
            }
        }, {
            _loadError.value = true
        }, showLoading = true)
    }

    /**
     * Ticks the type at [position] and unticks the others; an index outside the list is ignored.
     */
    fun selectType(position: Int) {
        val types = _typeList.value ?: return
        if (position !in types.indices) return
        _typeList.value = types.mapIndexed { index, item -> item.copy(selected = index == position) }
    }
}
