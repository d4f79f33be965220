/*
 * A LinearLayoutManager that sizes a wrap_content RecyclerView to its items through auto-measure,
 * and that logs an IndexOutOfBoundsException from a layout pass under a settable tag instead of
 * letting it crash.
 */
package cn.com.torrovo.common.view

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表的 LinearLayoutManager：RecyclerView 为 wrap_content 时按内容量高度（自动测量）
 */
open class WrapContentLinearLayoutManager : LinearLayoutManager {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    private var logTag: String = "WrapContentLinearLayoutManager"

    /** Tag under which a failed layout pass of the owning list is logged. */
    fun setLogTag(tag: String) {
        logTag = tag
    }

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        // The exception is logged and not rethrown, so that layout pass simply ends; any other
        // exception type still propagates.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e(logTag, "onLayoutChildren", e)
        }
    }
}
