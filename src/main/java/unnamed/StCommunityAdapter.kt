package unnamed

import android.graphics.Typeface
import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.StrategyBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The strategies of the copy-trading community. The figure the list is sorted by (return "1",
 * copiers "2", risk band "4") is set in bold.
 */
class StCommunityAdapter : StrategyAdapter() {

    private var sortType: String? = null

    override fun getHighRiskColor(): Int = R.color.cf44040

    /** The sort code of the list shown ("7" rating, "1" return, "2" copiers, "3" win rate, "4" risk band). */
    fun setSortType(sortType: String?) {
        if (this.sortType == sortType) return
        this.sortType = sortType
        notifyDataSetChanged()
    }

    /** Back to the unsorted look, before the list is filled again. */
    fun resetAdapterState() {
        sortType = null
    }

    override fun bindStrategy(holder: BaseViewHolder, bean: StrategyBean) {
        super.bindStrategy(holder, bean)
        bold(holder.getView(R.id.tvRoi), sortType == "1")
        bold(holder.getView(R.id.tvCopiers), sortType == "2")
        bold(holder.getView(R.id.tvRisk), sortType == "4")
    }

    private fun bold(textView: TextView, bold: Boolean) {
        textView.setTypeface(Typeface.create(textView.typeface, if (bold) Typeface.BOLD else Typeface.NORMAL))
    }
}
