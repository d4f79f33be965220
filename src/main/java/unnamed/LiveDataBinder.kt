package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Shows the pages of a list state in an adapter under a pull-to-refresh layout: a first page
 * replaces the rows, a further page is added after them, the last page switches loading more off;
 * an empty state clears the rows, an error ends the refresh and keeps them.
 */
object LiveDataBinder {

    @JvmStatic
    fun <T> bind(
        liveData: LiveData<out UiState<Collection<T>?>>,
        owner: LifecycleOwner,
        adapter: BaseQuickAdapter<T, *>,
        refreshLayout: RefreshLayout,
    ) {
        liveData.observe(owner) { state ->
            when (state) {
                is UiState.Success -> adapter.setList(state.data)
                is UiState.Refresh -> adapter.setList(state.data)
                is UiState.RefreshSuccess -> adapter.setList(state.data)
                is UiState.LoadMore -> state.data?.let { adapter.addData(it) }
                is UiState.LoadMoreSuccess -> state.data?.let { adapter.addData(it) }
                is UiState.More -> state.data?.let { adapter.addData(it) }
                is UiState.NoMore -> {
                    state.data?.let { adapter.addData(it) }
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                is UiState.NoMoreData -> {
                    state.data?.let { adapter.addData(it) }
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
                is UiState.Empty -> adapter.setList(null)
                else -> {}
            }
            if (state !is UiState.Loading) {
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }
        }
    }
}
