package unnamed

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Shows the list states that a view model posts in [adapter]: a first page or refresh replaces
 * the rows, a further page is added after them; the pull-to-refresh and load-more of
 * [refreshLayout] are ended accordingly. [onRefresh] runs after the rows were replaced,
 * [onLoadComplete] after every answer, whatever it was.
 */
fun <E> LiveData<out UiState<*>?>.observeListData(
    owner: LifecycleOwner,
    adapter: BaseQuickAdapter<E, *>,
    refreshLayout: RefreshLayout? = null,
    onRefresh: () -> Unit = {},
    onLoadComplete: () -> Unit = {},
) {
    observe(owner) { state ->
        // The view model's page holds the adapter's rows.
        @Suppress("UNCHECKED_CAST")
        fun page(data: Any?): Collection<E>? = data as Collection<E>?
        when (state) {
            null, UiState.Loading -> return@observe
            UiState.Empty -> {
                adapter.setList(null)
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
            is UiState.Error -> {
                refreshLayout?.finishRefresh(false)
                refreshLayout?.finishLoadMore(false)
            }
            is UiState.Success -> {
                adapter.setList(page(state.data))
                refreshLayout?.finishRefresh()
                onRefresh()
            }
            is UiState.Refresh -> {
                adapter.setList(page(state.data))
                refreshLayout?.finishRefresh()
                onRefresh()
            }
            is UiState.RefreshSuccess -> {
                adapter.setList(page(state.data))
                refreshLayout?.finishRefresh()
                refreshLayout?.resetNoMoreData()
                onRefresh()
            }
            is UiState.LoadMore -> addPage(adapter, page(state.data), refreshLayout, false)
            is UiState.LoadMoreSuccess -> addPage(adapter, page(state.data), refreshLayout, false)
            is UiState.More -> addPage(adapter, page(state.data), refreshLayout, false)
            is UiState.NoMore -> addPage(adapter, page(state.data), refreshLayout, true)
            is UiState.NoMoreData -> addPage(adapter, page(state.data), refreshLayout, true)
        }
        onLoadComplete()
    }
}

private fun <E> addPage(adapter: BaseQuickAdapter<E, *>, page: Collection<E>?, refreshLayout: RefreshLayout?, last: Boolean) {
    if (!page.isNullOrEmpty()) adapter.addData(page)
    if (last) refreshLayout?.finishLoadMoreWithNoMoreData() else refreshLayout?.finishLoadMore()
}

/** [observeListData] of [liveData]; [onLoadComplete] runs after every answer. */
fun <E> recyclerViewBind(
    liveData: LiveData<out UiState<*>?>,
    owner: LifecycleOwner,
    adapter: BaseQuickAdapter<E, *>,
    refreshLayout: RefreshLayout? = null,
    onLoadComplete: () -> Unit = {},
) = liveData.observeListData(owner, adapter, refreshLayout, onLoadComplete = onLoadComplete)

/** [observeListData] without a refresh layout. */
fun <E> LiveData<out UiState<*>?>.bindAdapter(owner: LifecycleOwner, adapter: BaseQuickAdapter<E, *>) =
    observeListData(owner, adapter)

/**
 * [observeListData] of search results: with [root] given, an empty answer shows "No records
 * found" in the list; [onSuccess] runs after rows were shown.
 */
fun <E> LiveData<out UiState<*>?>.bindTo(
    owner: LifecycleOwner,
    adapter: BaseQuickAdapter<E, *>,
    root: View? = null,
    onSuccess: () -> Unit = {},
) {
    if (root != null) {
        // Registered first, so the hint is in place when the empty answer clears the rows.
        observe(owner) { state ->
            if (state != UiState.Empty || adapter.hasEmptyView()) return@observe
            adapter.setEmptyView(TextView(root.context).apply {
                setText(R.string.no_records_found)
                gravity = Gravity.CENTER
                val padding = DensityUtil.dp2px(24)
                setPadding(padding, padding, padding, padding)
            })
        }
    }
    observeListData(owner, adapter, onRefresh = onSuccess)
}
