// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): an adapter that hands each view type to its BaseItemProvider.
package com.chad.library.adapter.base

import android.util.SparseArray
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseProviderMultiAdapter<T> @JvmOverloads constructor(
    data: MutableList<T>? = null,
) : BaseQuickAdapter<T, BaseViewHolder>(0, data) {

    private val providers = SparseArray<BaseItemProvider<T>>()

    protected abstract fun getItemType(data: List<T>, position: Int): Int

    open fun addItemProvider(provider: BaseItemProvider<T>) {
        provider.setAdapter(this)
        providers.put(provider.itemViewType, provider)
    }

    protected open fun getItemProvider(viewType: Int): BaseItemProvider<T>? = providers.get(viewType)

    override fun getDefItemViewType(position: Int): Int = getItemType(data, position)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val provider = checkNotNull(getItemProvider(viewType)) { "ViewType: $viewType has no provider" }
        provider.context = parent.context
        return provider.onCreateViewHolder(parent, viewType).also { provider.onViewHolderCreated(it, viewType) }
    }

    override fun convert(holder: BaseViewHolder, item: T) {
        getItemProvider(holder.itemViewType)?.convert(holder, item)
    }

    override fun convert(holder: BaseViewHolder, item: T, payloads: List<Any>) {
        getItemProvider(holder.itemViewType)?.convert(holder, item, payloads)
    }

    /**
     * This stub routes only the item click to the provider. The library also sends long clicks and
     * the provider's own child-click ids to the provider when the adapter has no listener of that
     * kind.
     */
    override fun bindViewClickListener(viewHolder: BaseViewHolder, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        val provider = getItemProvider(viewType) ?: return
        if (getOnItemClickListener() == null) {
            viewHolder.itemView.setOnClickListener { v ->
                val position = positionOf(viewHolder) ?: return@setOnClickListener
                provider.onClick(viewHolder, v, data[position], position)
            }
        }
    }

    private fun positionOf(viewHolder: BaseViewHolder): Int? {
        val position = viewHolder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return null
        val adjusted = position - headerLayoutCount
        return if (adjusted in data.indices) adjusted else null
    }
}
