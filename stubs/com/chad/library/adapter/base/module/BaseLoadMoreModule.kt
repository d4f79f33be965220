// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): the load-more row after an adapter's items. When the row comes into view the
// listener is asked for the next page; the caller then reports loadMoreComplete(), loadMoreEnd()
// or loadMoreFail(). A failed row retries when tapped.
package com.chad.library.adapter.base.module

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BaseLoadMoreModule(private val baseQuickAdapter: BaseQuickAdapter<*, *>) {

    private var mLoadMoreListener: OnLoadMoreListener? = null

    var loadMoreStatus: LoadMoreStatus = LoadMoreStatus.Complete
        private set

    var isLoadEndMoreGone: Boolean = false
        private set

    var loadMoreView: BaseLoadMoreView = SimpleLoadMoreView()

    var isEnableLoadMore: Boolean = false
        set(value) {
            val had = hasLoadMoreView()
            field = value
            val has = hasLoadMoreView()
            if (had && !has) {
                baseQuickAdapter.notifyItemRemoved(loadMoreViewPosition)
            } else if (!had && has) {
                loadMoreStatus = LoadMoreStatus.Complete
                baseQuickAdapter.notifyItemInserted(loadMoreViewPosition)
            }
        }

    /** When false, no page is asked for while the list does not fill the screen. */
    var isEnableLoadMoreIfNotFullPage: Boolean = true

    val loadMoreViewPosition: Int
        get() {
            if (baseQuickAdapter.hasEmptyView()) return -1
            return baseQuickAdapter.headerLayoutCount + baseQuickAdapter.data.size + baseQuickAdapter.footerLayoutCount
        }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        mLoadMoreListener = listener
        isEnableLoadMore = true
    }

    fun hasLoadMoreView(): Boolean {
        if (mLoadMoreListener == null || !isEnableLoadMore) return false
        if (loadMoreStatus == LoadMoreStatus.End && isLoadEndMoreGone) return false
        return baseQuickAdapter.data.isNotEmpty()
    }

    internal fun setupViewHolder(viewHolder: BaseViewHolder) {
        viewHolder.itemView.setOnClickListener {
            if (loadMoreStatus == LoadMoreStatus.Fail) {
                loadMoreToLoading()
            }
        }
    }

    internal fun autoLoadMore(position: Int) {
        if (!hasLoadMoreView()) return
        // Only the last position asks for a page here; the library's module also has
        // isAutoLoadMore and preLoadNumber, and asks once the bound position comes within
        // preLoadNumber (default 1) of the end.
        if (position < baseQuickAdapter.itemCount - 1) return
        if (loadMoreStatus != LoadMoreStatus.Complete) return
        val recyclerView = baseQuickAdapter.recyclerViewOrNull
        if (!isEnableLoadMoreIfNotFullPage && recyclerView != null && !isFullScreen(recyclerView)) return
        loadMoreStatus = LoadMoreStatus.Loading
        if (recyclerView != null) {
            recyclerView.post { mLoadMoreListener?.onLoadMore() }
        } else {
            mLoadMoreListener?.onLoadMore()
        }
    }

    private fun isFullScreen(recyclerView: RecyclerView): Boolean =
        recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1) ||
            recyclerView.canScrollHorizontally(1) || recyclerView.canScrollHorizontally(-1)

    fun loadMoreToLoading() {
        if (loadMoreStatus == LoadMoreStatus.Loading) return
        loadMoreStatus = LoadMoreStatus.Loading
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
        // The listener is called at once here, while the library's module posts this call to the
        // RecyclerView as it does for autoLoadMore.
        mLoadMoreListener?.onLoadMore()
    }

    @JvmOverloads
    fun loadMoreEnd(gone: Boolean = false) {
        if (!hasLoadMoreView()) return
        isLoadEndMoreGone = gone
        loadMoreStatus = LoadMoreStatus.End
        if (gone) {
            baseQuickAdapter.notifyItemRemoved(loadMoreViewPosition)
        } else {
            baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
        }
    }

    fun loadMoreComplete() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Complete
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
    }

    fun loadMoreFail() {
        if (!hasLoadMoreView()) return
        loadMoreStatus = LoadMoreStatus.Fail
        baseQuickAdapter.notifyItemChanged(loadMoreViewPosition)
    }

    /** Called when the adapter gets a new list: the row shows again, ready to load. */
    internal fun reset() {
        if (mLoadMoreListener != null) {
            loadMoreStatus = LoadMoreStatus.Complete
            isLoadEndMoreGone = false
        }
    }
}
