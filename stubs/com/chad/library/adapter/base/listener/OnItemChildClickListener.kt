// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): a click on one of the child views named by addChildClickViewIds().
package com.chad.library.adapter.base.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

fun interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
}
