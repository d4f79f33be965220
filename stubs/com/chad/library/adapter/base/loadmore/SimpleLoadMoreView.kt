// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base, not served by any
// registry here): the default load-more row, built in code (a progress bar and three short texts).
package com.chad.library.adapter.base.loadmore

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SimpleLoadMoreView : BaseLoadMoreView() {

    /**
     * The row is built in code with fixed English texts and its parts are found by tag, whereas
     * the library's SimpleLoadMoreView inflates its own layout resource and finds them by id.
     */
    override fun getRootView(parent: ViewGroup): View {
        val context = parent.context
        val height = (40 * context.resources.displayMetrics.density).toInt()
        val root = FrameLayout(context)
        root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val center = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        root.addView(ProgressBar(context).apply { tag = TAG_LOADING }, FrameLayout.LayoutParams(height / 2, height / 2, Gravity.CENTER))
        root.addView(View(context).apply { tag = TAG_COMPLETE }, FrameLayout.LayoutParams(0, 0))
        root.addView(TextView(context).apply { tag = TAG_FAIL; text = "Load failed, tap to retry" }, center)
        root.addView(TextView(context).apply { tag = TAG_END; text = "No more data" }, FrameLayout.LayoutParams(center))
        return root
    }

    override fun getLoadingView(holder: BaseViewHolder): View = holder.itemView.findViewWithTag(TAG_LOADING)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.itemView.findViewWithTag(TAG_COMPLETE)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.itemView.findViewWithTag(TAG_END)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.itemView.findViewWithTag(TAG_FAIL)

    private companion object {
        const val TAG_LOADING = "load_more_loading"
        const val TAG_COMPLETE = "load_more_complete"
        const val TAG_FAIL = "load_more_fail"
        const val TAG_END = "load_more_end"
    }
}
