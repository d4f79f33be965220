package cn.com.torrovo.signals.viewModel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.UiState
import unnamed.b82
import unnamed.requestNetWithLoadingDefaults

class FiltersViewModel : BaseViewModel() {
    val selectedCountryLivedata by lazy {
        b82<List<String>>()
    }
    val selectedPriorityLivedata by lazy {
        b82<List<String>>()
    }

    val uiListLiveData by lazy {
        b82<UiState<*>>()
    }

    /**
     * Areas are requested on creation, so observers need not trigger the first load.
     */
    init {
        finCalendarAreas()
    }

    fun finCalendarAreas(){
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.getService().getFinCalendarAreas()
            },
            success = {
                if (it.isSuccess()) {
                    // A rejected response leaves the state untouched; no Error is set.
                    uiListLiveData.p(UiState.Success(it.data?.obj))
                }
            }
        )
    }
}
