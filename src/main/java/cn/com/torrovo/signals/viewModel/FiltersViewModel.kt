/*
 * Loads the calendar's area list when the view model is created and publishes it through
 * uiListLiveData. The two selection LiveData holders are never written here.
 */
package cn.com.torrovo.signals.viewModel

import cn.com.torrovo.common.mvvm.base.BaseViewModel
import unnamed.ApiClient
import unnamed.UiState
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults

class FiltersViewModel : BaseViewModel() {
    val selectedCountryLivedata by lazy {
        MutableLiveData<String>()
    }
    val selectedPriorityLivedata by lazy {
        MutableLiveData<String>()
    }

    val uiListLiveData by lazy {
        MutableLiveData<UiState<*>>()
    }

    /**
     * The request starts at construction, so observers added later still get the last posted
     * value.
     */
    init {
        finCalendarAreas()
    }

    fun finCalendarAreas(){
        requestNetWithLoadingDefaults(
            request = {
                ApiClient.networkApi().getFinCalendarAreas()
            },
            onSuccess = {
                if (it.isSuccess()) {
                    // Only a successful response posts; on failure uiListLiveData is never set.
                    uiListLiveData.setValue(UiState.Success(it.data?.obj))
                }
            }
        )
    }
}
