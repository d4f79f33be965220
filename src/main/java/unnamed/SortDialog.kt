package unnamed

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.trade.fragment.search.SSCategoryFragment
import cn.com.torrovo.trade.fragment.search.SSSearchFragment
import cn.com.torrovo.widget.dialog.base.BottomListDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.greenrobot.eventbus.EventBus

/**
 * The sort order of a symbol list by price change, picked in a bottom list on the page in front:
 * 0 not sorted, 1 high to low, 2 low to high. The mode in use carries the tick; a pick hands the
 * new mode to the callback. Opened with no mode, it sorts the watchlist: the stored sort mode
 * carries the tick, and a pick is stored and told to the watchlist's pages.
 */
object SortDialog {

    @JvmStatic
    @JvmOverloads
    fun show(currentMode: Int = -1, onSelect: (mode: Int) -> Unit) {
        val activity = ActivityStack.getInstance().getActivityList().lastOrNull { !it.isFinishing } as? Activity ?: return
        val shownMode = if (currentMode == -1) SpManager.getSortMode() else currentMode
        val modes = listOf(
            0 to activity.getString(R.string.sort_default),
            1 to activity.getString(R.string.sort_high_to_low),
            2 to activity.getString(R.string.sort_low_to_high),
        )
        val adapter = object : BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(R.layout.item_select_row, modes.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: Pair<Int, String>) {
                holder.setText(R.id.tvName, item.second)
                    .setGone(R.id.ivSelected, item.first != shownMode)
            }
        }
        val dialog = BottomListDialog.Builder(activity)
            .setTitle(activity.getString(R.string.sort_by))
            .setAdapter(adapter)
            .create()
        adapter.setOnItemClickListener { _, _, position ->
            dialog.dismissDialog()
            if (currentMode == -1) {
                SpManager.setSortMode(modes[position].first)
                EventBus.getDefault().post(DataEvent("trade_sort_change_hand", Pair(activity.getString(R.string.watchlist), modes[position].first)))
            }
            onSelect(modes[position].first)
        }
        dialog.show()
    }
}

/** The sort dialog of the symbol search, opened with the mode in use. */
object SortModeDialog {
    @JvmStatic
    fun show(currentMode: Int, onSelect: (mode: Int) -> Unit) = SortDialog.show(currentMode, onSelect)
}

object SortDialogHelper {
    @JvmStatic
    fun showSortDialog(currentMode: Int, onSelect: (mode: Int) -> Unit) = SortDialog.show(currentMode, onSelect)
}

/** Ties observers to the lifecycle of [owner]: registered ones hear its events until it is destroyed. */
class SortHelper(private val owner: LifecycleOwner) {
    fun register(observer: DefaultLifecycleObserver) {
        owner.lifecycle.addObserver(observer)
    }
}

/** Redraws the sort control of the category page each time it comes back, as the mode may have changed meanwhile. */
class SortHelperListener(private val fragment: SSCategoryFragment) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (fragment.view != null) fragment.initSortState()
    }
}

/** Runs the search page's search again each time it comes back, so the watchlist marks of the results are fresh. */
class AdapterListener(private val fragment: SSSearchFragment) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        if (fragment.view != null) fragment.onMsgEvent("change_product_optional_product_list_update")
    }
}

typealias ClickHelper = ViewClickUtils
