/*
 * Builds the category screen's data: a map from display name to symbol rows, with the watchlist
 * first and each product group after it. Every row is flagged by whether its symbol is in
 * ProductListStore's temp list. getCategoryData computes the map on the IO dispatcher and re-emits
 * it into a SharedFlow for the UI. The context property supplies strings and group-name
 * translation, falling back to VauApplication.context when none was set.
 */
package cn.com.torrovo.trade.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import cn.com.torrovo.R
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.trade.bean.SymbolItemBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ProductListStore
import unnamed.ifNull

class SSCategoryViewModel : BaseViewModel() {

    // 外部设置的 Context，为空时回退到 Application
    @SuppressLint("StaticFieldLeak")
    private var cachedContext: Context? = null

    // 内部 SharedFlow，用于存储分类和对应符号列表的数据
    private val _categoryMap = MutableSharedFlow<Map<String, List<SymbolItemBean>>>()
    // 公共 SharedFlow，用于暴露只读的分类数据
    val categoryMap: SharedFlow<Map<String, List<SymbolItemBean>>> = _categoryMap.asSharedFlow()

    // 在协程中加载分类数据
    fun getCategoryData() {
        // _categoryMap has no replay, so a map emitted while nothing is collecting categoryMap is
        // lost; start collecting before calling this.
        viewModelScope.launch {
            // mutableMapOf keeps insertion order, so the watchlist comes first, then groups in
            // store order; a translated name equal to the watchlist label or an earlier group
            // overwrites that entry.
            flow {
                val categoryMap: MutableMap<String, List<SymbolItemBean>> = mutableMapOf()

                // 添加自选类别，其中的符号全部为已选中
                val watchList = context.getString(R.string.watchlist)
                categoryMap[watchList] = ProductListStore.getTempList().map { SymbolItemBean(it, true) }

                ProductListStore.getProductGroups().forEach { group ->
                    val groupName = ProductListStore.translateCategory(context, group.groupName.ifNull())
                    // Symbols whose enable is "0" are dropped and a null symbolList gives an empty
                    // list; each symbol rescans the temp list, so 3 temp items and 10 symbols cost
                    // up to 30 comparisons.
                    val symbols = group.symbolList?.filter { it.enable != "0" }?.map {
                        SymbolItemBean(it, ProductListStore.getTempList().any { selected -> selected?.symbol == it.symbol })
                    } ?: emptyList()
                    categoryMap[groupName] = symbols
                }
                emit(categoryMap)
            }.flowOn(Dispatchers.IO)  // 指定在 IO 线程执行
                .collect { categoryMap ->
                    // 通过 emit() 方法将数据发送到内部的 _categoryMap SharedFlow
                    _categoryMap.emit(categoryMap)
                }
        }
    }

    var context: Context
        get() = cachedContext ?: VauApplication.context
        set(value) {
            cachedContext = value
        }

    override fun onCleared() {
        super.onCleared()
        cachedContext = null // 清除缓存的 context
    }

}
