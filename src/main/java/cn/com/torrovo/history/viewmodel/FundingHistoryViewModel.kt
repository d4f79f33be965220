package cn.com.torrovo.history.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.history.data.ItemFundingData

/**
 * The funding history filter: the funding types a user can pick, the chosen one marked selected;
 * its typeName is the request's selectType, empty for "All".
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

    /**
     * Ticks the type at [position] and unticks the others; an index outside the list is ignored.
     */
    fun selectType(position: Int) {
        val types = _typeList.value ?: return
        if (position !in types.indices) return
        _typeList.value = types.mapIndexed { index, item -> item.copy(selected = index == position) }
    }
}
