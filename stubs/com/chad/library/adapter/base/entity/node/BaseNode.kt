// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): a tree item; BaseNodeAdapter shows its children below it.
package com.chad.library.adapter.base.entity.node

abstract class BaseNode {
    abstract val childNode: List<BaseNode>?
}
