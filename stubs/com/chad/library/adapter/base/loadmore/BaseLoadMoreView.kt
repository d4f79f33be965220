// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): the load-more row, one child view per state.
package com.chad.library.adapter.base.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseLoadMoreView {

    abstract fun getRootView(parent: ViewGroup): View

    abstract fun getLoadingView(holder: BaseViewHolder): View

    abstract fun getLoadComplete(holder: BaseViewHolder): View

    abstract fun getLoadEndView(holder: BaseViewHolder): View

    abstract fun getLoadFailView(holder: BaseViewHolder): View

    /** Shows the child view that belongs to the status and hides the others. */
    open fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        getLoadingView(holder).visibility = visibleIf(loadMoreStatus == LoadMoreStatus.Loading)
        getLoadComplete(holder).visibility = visibleIf(loadMoreStatus == LoadMoreStatus.Complete)
        getLoadFailView(holder).visibility = visibleIf(loadMoreStatus == LoadMoreStatus.Fail)
        getLoadEndView(holder).visibility = visibleIf(loadMoreStatus == LoadMoreStatus.End)
    }

    private fun visibleIf(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
}
