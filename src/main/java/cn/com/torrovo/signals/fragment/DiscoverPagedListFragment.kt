package cn.com.torrovo.signals.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

/**
 * A Discover tab that lists the server's items page by page (its layout holds a refreshLayout
 * around a recyclerView): the first page on opening and on a pull to refresh, the next one on
 * load more, each asked for after a cursor that the last item shown gives. A tap goes to
 * [onItemClick].
 */
abstract class DiscoverPagedListFragment<VB : ViewBinding, T : Any> : BaseMvvmBindingFragment<VB>() {

    protected abstract val adapter: BaseQuickAdapter<T, BaseViewHolder>

    /** Blank for the first page, else the cursor of the last item shown. */
    private var cursor = ""

    private val refreshLayout get() = binding.root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** The items after [cursor] (blank: the first page), or null when the server refused. */
    protected abstract suspend fun loadPage(cursor: String): List<T>?

    /** The cursor that the next page is asked for after [item], or null to keep the last one. */
    protected abstract fun cursorOf(item: T): String?

    protected abstract fun onItemClick(item: T)

    override fun initView() {
        val recyclerView = binding.root.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        loadItems(refresh = true)
    }

    override fun initListener() {
        super.initListener()
        refreshLayout.setOnRefreshListener { loadItems(refresh = true) }
        refreshLayout.setOnLoadMoreListener { loadItems(refresh = false) }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItemOrNull(position)?.let { onItemClick(it) }
        }
    }

    private fun loadItems(refresh: Boolean) {
        if (refresh) cursor = ""
        viewLifecycleOwner.lifecycleScope.launch {
            val items = runCatching { loadPage(cursor) }.getOrNull()
            if (view == null) return@launch
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (items == null) return@launch
            if (refresh) adapter.setList(items) else adapter.addData(items)
            refreshLayout.setNoMoreData(!refresh && items.isEmpty())
            items.lastOrNull()?.let { cursorOf(it) }?.let { cursor = it }
        }
    }
}
