package unnamed

import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.SearchStrategyBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The results of a copy-trading search: signal providers ([isSignalProvider]) or strategies, one row
 * each with a button (view the provider; copy, manage or pending review for a strategy). With
 * [highlightKey] the searched text is marked in each row ([search]).
 */
class StrategySearchResultAdapter(
    private val isSignalProvider: Boolean,
    private val highlightKey: Boolean,
) : BaseListAdapter<SearchStrategyBean>(R.layout.item_st_search_result) {

    init {
        addChildClickViewIds(R.id.tvButton)
    }

    private var searchKey: String? = null

    /** Keeps [key] as the text these results were searched by and marks it in the rows. */
    fun search(key: String?) {
        searchKey = key
        notifyDataSetChanged()
    }

    /** The text these results were last searched by. */
    fun getSearchKey(): String? = searchKey

    override fun convert(holder: BaseViewHolder, item: SearchStrategyBean) {
        val name = (if (isSignalProvider) item.stUserId else item.signalName).toDisplayText()
        holder.setText(
            R.id.tvName,
            if (highlightKey) ClipboardUtils.highlight(name, getSearchKey(), ContextCompat.getColor(context, R.color.c00c79c))
            else name
        )
        holder.setText(
            R.id.tvButton,
            when {
                isSignalProvider -> context.getString(R.string.view)
                item.pendingApplyApproval == true -> context.getString(R.string.pending_review)
                item.isFollowed == true -> context.getString(R.string.manage)
                else -> context.getString(R.string.copy)
            }
        )
    }
}
