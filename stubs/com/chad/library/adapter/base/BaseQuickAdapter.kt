// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): a RecyclerView adapter that binds its data list through convert(), with item and
// child clicks, a header row, a footer row, an empty view and, for adapters that implement
// LoadMoreModule, a load-more row. Rows: [header] items… [footer] [load more]; the empty view alone
// while the list is empty.
package com.chad.library.adapter.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.ParameterizedType
import java.lang.ref.WeakReference

abstract class BaseQuickAdapter<T, VH : BaseViewHolder> @JvmOverloads constructor(
    @LayoutRes private val layoutResId: Int,
    data: MutableList<T>? = null,
) : RecyclerView.Adapter<VH>() {

    companion object {
        const val HEADER_VIEW = 0x10000111
        const val LOAD_MORE_VIEW = 0x10000222
        const val FOOTER_VIEW = 0x10000333
        const val EMPTY_VIEW = 0x10000555
    }

    var data: MutableList<T> = data ?: arrayListOf()
        internal set

    var isUseEmpty: Boolean = true

    private var mHeaderLayout: LinearLayout? = null
    private var mFooterLayout: LinearLayout? = null
    private var mEmptyLayout: FrameLayout? = null

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null
    private val childClickViewIds = LinkedHashSet<Int>()

    private var mLoadMoreModule: BaseLoadMoreModule? = null

    private var weakRecyclerView: WeakReference<RecyclerView>? = null

    internal val recyclerViewOrNull: RecyclerView?
        get() = weakRecyclerView?.get()

    val recyclerView: RecyclerView
        get() = checkNotNull(recyclerViewOrNull) { "The adapter is not attached to a RecyclerView" }

    val context: Context
        get() = recyclerView.context

    /** The load-more module; only adapters that implement LoadMoreModule have one. */
    val loadMoreModule: BaseLoadMoreModule
        get() = checkNotNull(mLoadMoreModule) { "${javaClass.name} does not implement LoadMoreModule" }

    init {
        // This stub creates only the load-more module. The library also creates up-fetch and
        // draggable modules for adapters that implement UpFetchModule or DraggableModule.
        if (this is LoadMoreModule) mLoadMoreModule = BaseLoadMoreModule(this)
    }

    protected abstract fun convert(holder: VH, item: T)

    protected open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    // ---- rows ----

    override fun getItemCount(): Int {
        // While the empty view shows, this stub counts only that one row, so the header and footer
        // never appear with it. The library can also count them there when headerWithEmptyEnable
        // or footerWithEmptyEnable is set.
        if (hasEmptyView()) return 1
        val loadMoreCount = if (mLoadMoreModule?.hasLoadMoreView() == true) 1 else 0
        return headerLayoutCount + getDefItemCount() + footerLayoutCount + loadMoreCount
    }

    protected open fun getDefItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        if (hasEmptyView()) return EMPTY_VIEW
        if (hasHeaderLayout() && position == 0) return HEADER_VIEW
        var adjusted = position - headerLayoutCount
        val size = data.size
        if (adjusted < size) return getDefItemViewType(adjusted)
        adjusted -= size
        return if (hasFooterLayout() && adjusted == 0) FOOTER_VIEW else LOAD_MORE_VIEW
    }

    protected open fun getDefItemViewType(position: Int): Int = 0

    protected open fun isFixedViewType(type: Int): Boolean =
        type == EMPTY_VIEW || type == HEADER_VIEW || type == FOOTER_VIEW || type == LOAD_MORE_VIEW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return when (viewType) {
            LOAD_MORE_VIEW -> {
                val holder = createBaseViewHolder(loadMoreModule.loadMoreView.getRootView(parent))
                loadMoreModule.setupViewHolder(holder)
                holder
            }
            HEADER_VIEW -> createBaseViewHolder(detached(mHeaderLayout!!))
            FOOTER_VIEW -> createBaseViewHolder(detached(mFooterLayout!!))
            EMPTY_VIEW -> createBaseViewHolder(detached(mEmptyLayout!!))
            else -> {
                val holder = onCreateDefViewHolder(parent, viewType)
                bindViewClickListener(holder, viewType)
                onItemViewHolderCreated(holder, viewType)
                holder
            }
        }
    }

    private fun detached(view: View): View {
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    protected open fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): VH =
        createBaseViewHolder(parent, layoutResId)

    protected open fun onItemViewHolderCreated(viewHolder: VH, viewType: Int) {}

    protected open fun createBaseViewHolder(parent: ViewGroup, @LayoutRes layoutResId: Int): VH =
        createBaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

    /** Makes the holder of the adapter's own ViewHolder type when it has a (View) constructor. */
    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): VH {
        val holderClass = findHolderClass()
        if (holderClass != null && holderClass != BaseViewHolder::class.java) {
            try {
                // This stub tries only a (View) constructor, so a non-static inner holder class
                // falls back to a plain BaseViewHolder. The library builds such an inner class
                // through its (adapter, View) constructor.
                val constructor = holderClass.getDeclaredConstructor(View::class.java)
                constructor.isAccessible = true
                return constructor.newInstance(view) as VH
            } catch (ignored: ReflectiveOperationException) {
            }
        }
        return BaseViewHolder(view) as VH
    }

    private fun findHolderClass(): Class<*>? {
        var type: Class<*>? = javaClass
        while (type != null && type != Any::class.java) {
            val generic = type.genericSuperclass
            if (generic is ParameterizedType) {
                for (argument in generic.actualTypeArguments) {
                    val raw = when (argument) {
                        is Class<*> -> argument
                        is ParameterizedType -> argument.rawType as? Class<*>
                        else -> null
                    }
                    if (raw != null && BaseViewHolder::class.java.isAssignableFrom(raw)) return raw
                }
            }
            type = type.superclass
        }
        return null
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        mLoadMoreModule?.autoLoadMore(position)
        when (holder.itemViewType) {
            LOAD_MORE_VIEW -> loadMoreModule.loadMoreView.convert(holder, position, loadMoreModule.loadMoreStatus)
            HEADER_VIEW, FOOTER_VIEW, EMPTY_VIEW -> Unit
            else -> convert(holder, getItem(position - headerLayoutCount))
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        mLoadMoreModule?.autoLoadMore(position)
        when (holder.itemViewType) {
            LOAD_MORE_VIEW -> loadMoreModule.loadMoreView.convert(holder, position, loadMoreModule.loadMoreStatus)
            HEADER_VIEW, FOOTER_VIEW, EMPTY_VIEW -> Unit
            else -> convert(holder, getItem(position - headerLayoutCount), payloads)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        weakRecyclerView = WeakReference(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            val defLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // In this stub, every fixed row always spans the full width. The library gives
                    // a header or footer one span when headerViewAsFlow or footerViewAsFlow is
                    // set, and consults a GridSpanSizeLookup set on the adapter before the
                    // manager's own.
                    return if (isFixedViewType(getItemViewType(position))) manager.spanCount
                    else defLookup.getSpanSize(position)
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        weakRecyclerView = null
    }

    // ---- clicks ----

    protected open fun bindViewClickListener(viewHolder: VH, viewType: Int) {
        // This stub wires item and child clicks only. The library binds long clicks on items and
        // on child ids in the same way when their listeners are set.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener { v ->
                val position = viewHolder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                setOnItemClick(v, position - headerLayoutCount)
            }
        }
        if (mOnItemChildClickListener != null) {
            for (id in childClickViewIds) {
                val child = viewHolder.itemView.findViewById<View>(id) ?: continue
                if (!child.isClickable) child.isClickable = true
                child.setOnClickListener { v ->
                    val position = viewHolder.bindingAdapterPosition
                    if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                    setOnItemChildClick(v, position - headerLayoutCount)
                }
            }
        }
    }

    protected open fun setOnItemClick(v: View, position: Int) {
        mOnItemClickListener?.onItemClick(this, v, position)
    }

    protected open fun setOnItemChildClick(v: View, position: Int) {
        mOnItemChildClickListener?.onItemChildClick(this, v, position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mOnItemClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        mOnItemChildClickListener = listener
    }

    fun getOnItemClickListener(): OnItemClickListener? = mOnItemClickListener

    fun addChildClickViewIds(@IdRes vararg viewIds: Int) {
        for (id in viewIds) childClickViewIds.add(id)
    }

    // ---- header, footer, empty view ----

    @JvmOverloads
    fun addHeaderView(view: View, index: Int = -1, orientation: Int = LinearLayout.VERTICAL): Int {
        val layout = mHeaderLayout ?: LinearLayout(view.context).also {
            it.orientation = orientation
            it.layoutParams = fixedLayoutParams(orientation)
            mHeaderLayout = it
        }
        val childCount = layout.childCount
        val insertAt = if (index < 0 || index > childCount) childCount else index
        layout.addView(view, insertAt)
        if (layout.childCount == 1 && !hasEmptyView()) notifyItemInserted(0)
        return insertAt
    }

    fun hasHeaderLayout(): Boolean = (mHeaderLayout?.childCount ?: 0) > 0

    val headerLayoutCount: Int
        get() = if (hasHeaderLayout()) 1 else 0

    @JvmOverloads
    fun addFooterView(view: View, index: Int = -1, orientation: Int = LinearLayout.VERTICAL): Int {
        val layout = mFooterLayout ?: LinearLayout(view.context).also {
            it.orientation = orientation
            it.layoutParams = fixedLayoutParams(orientation)
            mFooterLayout = it
        }
        val childCount = layout.childCount
        val insertAt = if (index < 0 || index > childCount) childCount else index
        layout.addView(view, insertAt)
        if (layout.childCount == 1 && !hasEmptyView()) notifyItemInserted(headerLayoutCount + data.size)
        return insertAt
    }

    fun hasFooterLayout(): Boolean = (mFooterLayout?.childCount ?: 0) > 0

    val footerLayoutCount: Int
        get() = if (hasFooterLayout()) 1 else 0

    private fun fixedLayoutParams(orientation: Int): RecyclerView.LayoutParams =
        if (orientation == LinearLayout.VERTICAL) {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    /** Shows the view in place of the items while the list is empty. */
    fun setEmptyView(emptyView: View) {
        val hadEmpty = hasEmptyView()
        val layout = mEmptyLayout ?: FrameLayout(emptyView.context).also { mEmptyLayout = it }
        val lp = emptyView.layoutParams
        // An attached layout keeps its params (they link it to its holder): only the size changes.
        val params = layout.layoutParams ?: RecyclerView.LayoutParams(0, 0)
        params.width = lp?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        params.height = lp?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
        layout.layoutParams = params
        layout.removeAllViews()
        (emptyView.parent as? ViewGroup)?.removeView(emptyView)
        layout.addView(emptyView)
        isUseEmpty = true
        if (hadEmpty != hasEmptyView() || hadEmpty) notifyDataSetChanged()
    }

    fun hasEmptyView(): Boolean {
        val layout = mEmptyLayout ?: return false
        return isUseEmpty && layout.childCount > 0 && data.isEmpty()
    }

    // ---- data ----

    open fun getItem(position: Int): T = data[position]

    open fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    /** Replaces the adapter's list with this very list object. */
    open fun setNewInstance(list: MutableList<T>?) {
        if (list === data) return
        data = list ?: arrayListOf()
        mLoadMoreModule?.reset()
        notifyDataSetChanged()
    }

    /** Copies the items into the adapter's own list. */
    open fun setList(list: Collection<T>?) {
        if (list !== data) {
            data.clear()
            if (!list.isNullOrEmpty()) data.addAll(list)
        }
        mLoadMoreModule?.reset()
        notifyDataSetChanged()
    }

    open fun setData(index: Int, data: T) {
        if (index >= this.data.size) return
        this.data[index] = data
        notifyItemChanged(index + headerLayoutCount)
    }

    open fun addData(data: T) {
        this.data.add(data)
        notifyItemInserted(this.data.size + headerLayoutCount - 1)
        compatibilityDataSizeChanged(1)
    }

    open fun addData(position: Int, data: T) {
        this.data.add(position, data)
        notifyItemInserted(position + headerLayoutCount)
        compatibilityDataSizeChanged(1)
    }

    open fun addData(newData: Collection<T>) {
        this.data.addAll(newData)
        notifyItemRangeInserted(this.data.size - newData.size + headerLayoutCount, newData.size)
        compatibilityDataSizeChanged(newData.size)
    }

    open fun addData(position: Int, newData: Collection<T>) {
        this.data.addAll(position, newData)
        notifyItemRangeInserted(position + headerLayoutCount, newData.size)
        compatibilityDataSizeChanged(newData.size)
    }

    open fun remove(data: T) {
        val index = this.data.indexOf(data)
        if (index == -1) return
        removeAt(index)
    }

    open fun removeAt(position: Int) {
        if (position >= data.size) return
        data.removeAt(position)
        val internalPosition = position + headerLayoutCount
        notifyItemRemoved(internalPosition)
        compatibilityDataSizeChanged(0)
        notifyItemRangeChanged(internalPosition, data.size - internalPosition)
    }

    /** A list that was empty or became empty changes more than its rows: redraw everything. */
    protected fun compatibilityDataSizeChanged(size: Int) {
        if (data.size == size) notifyDataSetChanged()
    }

    fun getViewByPosition(position: Int, @IdRes viewId: Int): View? {
        val holder = recyclerViewOrNull?.findViewHolderForLayoutPosition(position) as? BaseViewHolder ?: return null
        return holder.getViewOrNull(viewId)
    }
}
