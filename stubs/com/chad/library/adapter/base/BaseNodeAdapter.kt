// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): shows a tree of BaseNode items as a flat list, each node followed by its
// children (for a BaseExpandNode only while it is expanded).
package com.chad.library.adapter.base

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider

abstract class BaseNodeAdapter @JvmOverloads constructor(
    nodeList: MutableList<BaseNode>? = null,
) : BaseProviderMultiAdapter<BaseNode>(null) {

    init {
        if (!nodeList.isNullOrEmpty()) data.addAll(flatData(nodeList))
    }

    open fun addNodeProvider(provider: BaseNodeProvider) {
        addItemProvider(provider)
    }

    override fun setNewInstance(list: MutableList<BaseNode>?) {
        super.setNewInstance(flatData(list ?: arrayListOf()).toMutableList())
    }

    override fun setList(list: Collection<BaseNode>?) {
        super.setList(flatData(list ?: arrayListOf()))
    }

    override fun addData(data: BaseNode) {
        addData(this.data.size, arrayListOf(data))
    }

    override fun addData(position: Int, data: BaseNode) {
        addData(position, arrayListOf(data))
    }

    override fun addData(newData: Collection<BaseNode>) {
        addData(this.data.size, newData)
    }

    override fun addData(position: Int, newData: Collection<BaseNode>) {
        super.addData(position, flatData(newData))
    }

    override fun setData(index: Int, data: BaseNode) {
        val removed = removeNodeAt(index)
        val flat = flatData(arrayListOf(data))
        this.data.addAll(index, flat)
        if (removed == flat.size) {
            notifyItemRangeChanged(index + headerLayoutCount, removed)
        } else {
            notifyItemRangeRemoved(index + headerLayoutCount, removed)
            notifyItemRangeInserted(index + headerLayoutCount, flat.size)
        }
    }

    /** Removes the node and the rows of its children. */
    override fun removeAt(position: Int) {
        if (position >= data.size) return
        val removed = removeNodeAt(position)
        notifyItemRangeRemoved(position + headerLayoutCount, removed)
        compatibilityDataSizeChanged(0)
    }

    /** Adds the child at the end of the parent's children. */
    fun nodeAddData(parentNode: BaseNode, data: BaseNode) {
        val children = mutableChildren(parentNode) ?: return
        nodeAddData(parentNode, children.size, data)
    }

    /** Adds the child at childIndex among the parent's children. */
    fun nodeAddData(parentNode: BaseNode, childIndex: Int, data: BaseNode) {
        val children = mutableChildren(parentNode) ?: return
        val index = childIndex.coerceIn(0, children.size)
        val rowsBefore = flatData(children.subList(0, index)).size
        children.add(index, data)
        if (parentNode is BaseExpandNode && !parentNode.isExpanded) return
        val parentIndex = this.data.indexOf(parentNode)
        if (parentIndex == -1) return
        val flat = flatData(arrayListOf(data))
        val insertAt = parentIndex + 1 + rowsBefore
        this.data.addAll(insertAt, flat)
        notifyItemRangeInserted(insertAt + headerLayoutCount, flat.size)
    }

    /** Removes the child, and its rows, from the parent. */
    fun nodeRemoveData(parentNode: BaseNode, childNode: BaseNode) {
        val children = mutableChildren(parentNode) ?: return
        if (!children.remove(childNode)) return
        val position = this.data.indexOf(childNode)
        if (position == -1) return
        val removed = removeNodeAt(position)
        notifyItemRangeRemoved(position + headerLayoutCount, removed)
    }

    /** Expands the node at the row, showing its children below it. */
    fun expand(position: Int) {
        val node = data.getOrNull(position) as? BaseExpandNode ?: return
        if (node.isExpanded) return
        node.isExpanded = true
        val children = node.childNode
        if (children.isNullOrEmpty()) return
        val rows = flatData(children)
        data.addAll(position + 1, rows)
        notifyItemRangeInserted(position + 1 + headerLayoutCount, rows.size)
    }

    @Suppress("UNCHECKED_CAST")
    private fun mutableChildren(node: BaseNode): MutableList<BaseNode>? =
        node.childNode as? MutableList<BaseNode>

    /** Removes the node at the row and the rows of its shown children; returns the count. */
    private fun removeNodeAt(position: Int): Int {
        val node = data[position]
        val rows = flatData(arrayListOf(node)).size
        var count = 0
        while (count < rows && position < data.size) {
            data.removeAt(position)
            count++
        }
        return count
    }

    private fun flatData(list: Collection<BaseNode>): List<BaseNode> {
        val flat = ArrayList<BaseNode>()
        for (node in list) {
            flat.add(node)
            if (node is BaseExpandNode && !node.isExpanded) continue
            val children = node.childNode
            if (!children.isNullOrEmpty()) flat.addAll(flatData(children))
        }
        return flat
    }
}
