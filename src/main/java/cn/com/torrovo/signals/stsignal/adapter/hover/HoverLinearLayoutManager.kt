package cn.com.torrovo.signals.stsignal.adapter.hover

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import unnamed.StStrategyOffersAdapter

/**
 * A vertical list whose offer header (a row for which [StStrategyOffersAdapter.isHover] holds)
 * stays pinned at the top while the rows of its offer scroll under it, and is pushed up by the
 * next header. The adapter's hover listener hears when a header is pinned and let go.
 */
class HoverLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    private var hoverAdapter: StStrategyOffersAdapter? = null
    private var pinnedView: View? = null

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        hoverAdapter = view.adapter as? StStrategyOffersAdapter
    }

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        super.onAdapterChanged(oldAdapter, newAdapter)
        release()
        hoverAdapter = newAdapter as? StStrategyOffersAdapter
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        updateHover(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        updateHover(recycler)
        return scrolled
    }

    private fun updateHover(recycler: RecyclerView.Recycler?) {
        val adapter = hoverAdapter
        val first = findFirstVisibleItemPosition()
        if (adapter == null || first == RecyclerView.NO_POSITION) {
            release()
            return
        }
        for (i in 0 until childCount) {
            getChildAt(i)?.apply { translationY = 0f; translationZ = 0f }
        }
        // The header of the offer whose rows are at the top, laid out again right above them
        // once the list has let it go for having passed the top.
        var headerPosition = first
        while (headerPosition >= 0 && !adapter.isHover(headerPosition)) headerPosition--
        val below = if (headerPosition >= 0 && findViewByPosition(headerPosition) == null) findViewByPosition(headerPosition + 1) else null
        if (below != null && recycler != null) {
            val view = recycler.getViewForPosition(headerPosition)
            addView(view, 0)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, getDecoratedTop(below) - getDecoratedMeasuredHeight(view),
                paddingLeft + getDecoratedMeasuredWidth(view), getDecoratedTop(below))
        }
        val header = if (headerPosition >= 0) findViewByPosition(headerPosition) else null
        if (header == null || getDecoratedTop(header) >= paddingTop) {
            release()
            return
        }
        // Pinned at the top, but never over the next offer's header.
        var offset = (paddingTop - getDecoratedTop(header)).toFloat()
        var next = headerPosition + 1
        val last = findLastVisibleItemPosition()
        while (next <= last && !adapter.isHover(next)) next++
        findViewByPosition(next)?.takeIf { next <= last }?.let { nextHeader ->
            val limit = (getDecoratedTop(nextHeader) - getDecoratedMeasuredHeight(header) - getDecoratedTop(header)).toFloat()
            offset = offset.coerceAtMost(limit)
        }
        header.translationY = offset
        header.translationZ = 1f
        if (pinnedView !== header) {
            release()
            pinnedView = header
            adapter.hoverAttachListener?.onAttached(header)
        }
    }

    private fun release() {
        val view = pinnedView ?: return
        pinnedView = null
        view.translationY = 0f
        view.translationZ = 0f
        hoverAdapter?.hoverAttachListener?.onDetached(view)
    }
}
