/*
 * Works as a message hub for a symbol-search dialog: each public method starts a coroutine in
 * viewModelScope and emits its argument into a private flow, which collectors see only in
 * read-only form. Dismiss, hide-keyboard, select and follow use shared flows with no replay, so a
 * value emitted while nobody collects is lost. The two sort flows replay their latest sort type to
 * later collectors. The UI state is a StateFlow that starts at Idle. The plain vars at the end
 * hold scroll and sort-mode state that callers read and write directly.
 */
package cn.com.torrovo.trade.viewmodel

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.bean.FollowProductData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.DialogUiState

class SymbolSearchDialogViewModel : BaseViewModel() {
    private val _dismissDialog = MutableSharedFlow<Boolean>()
    val dismissDialog = _dismissDialog.asSharedFlow()
    private val _hideSoftInput = MutableSharedFlow<Boolean>()
    val hideSoftInput = _hideSoftInput.asSharedFlow()
    /**
     * A StateFlow holds only the latest state, and emitting a state equal to the current one does
     * not notify collectors again.
     */
    private val _dialogUiState = MutableStateFlow<DialogUiState>(DialogUiState.Idle)
    val dialogUiState = _dialogUiState.asStateFlow()
    private val _selectProduct = MutableSharedFlow<ShareProductData>()
    val selectProduct = _selectProduct.asSharedFlow()
    private val _followProduct = MutableSharedFlow<FollowProductData>()
    val followProduct = _followProduct.asSharedFlow()
    /**
     * With replay = 1, a page that starts collecting after a sort was chosen still receives the
     * last sort type. The search flow below works the same way.
     */
    private val _sortCategorySymbolList = MutableSharedFlow<Int>(replay = 1)
    val sortCategorySymbolList = _sortCategorySymbolList.asSharedFlow()
    private val _sortSearchSymbolList = MutableSharedFlow<Int>(replay = 1)
    val sortSearchSymbolList = _sortSearchSymbolList.asSharedFlow()

    fun setDialogUiState( state: DialogUiState) {
        viewModelScope.launch {
            _dialogUiState.emit(state)
        }
    }

    fun dismissDialog() {
        viewModelScope.launch {
            _dismissDialog.emit(true)
        }
    }

    fun hideSoftInput() {
        viewModelScope.launch {
            _hideSoftInput.emit(true)
        }
    }

    fun followProduct(data: FollowProductData) {
        viewModelScope.launch {
            _followProduct.emit(data)
        }
    }

    fun selectProduct(data: ShareProductData) {
        viewModelScope.launch {
            _selectProduct.emit(data)
        }
    }

    fun sortCategorySymbolList(sortType: Int) {
        viewModelScope.launch {
            _sortCategorySymbolList.emit(sortType)
        }
    }

    fun sortSearchSymbolList(sortType: Int) {
        viewModelScope.launch {
            _sortSearchSymbolList.emit(sortType)
        }
    }

    /**
     * These are plain fields, so changing them notifies no observer, unlike the flows above.
     */
    var isCategoryPagerScrolling = false
    var sortModeCategorySymbolList = 0
    var isSearchPagerScrolling = false
    var sortModeSearchSymbolList = 0
}
