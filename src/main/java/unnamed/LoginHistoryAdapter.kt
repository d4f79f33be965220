/*
 * Fills each list row's tvHistory text from its item and marks the row whose title equals
 * selectedTitle with the subclass's highlight colors. Subclasses supply the selected background
 * and both text colors; the unselected background comes from a theme attribute unless overridden.
 * setSelectedTitle stores the title and redraws every row, so the highlight moves to the new
 * match.
 */
package unnamed

import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 登录历史列表 Adapter，与当前选中标题相同的条目高亮显示
 */
abstract class LoginHistoryAdapter :
    BaseListAdapter<Any>(R.layout.item_login_history) {

    // 当前选中的标题
    @JvmField
    var selectedTitle: String? = null

    private val defaultBackgroundHighlight: Int by lazy {
        ContextCompat.getColor(context, R.color.c0e00c79c)
    }

    private val defaultTextLight: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c1e1e1e_cebffffff)
    }

    // 未选中时的背景色
    open val normalBgColor: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_c0a1e1e1e_c262930)
    }

    private val defaultDimTextColor: Int by lazy {
        ThemeUtils.getAttrColor(context, R.attr.color_ca61e1e1e_c99ffffff)
    }

    // 选中时的背景色
    abstract val backgroundHighlight: Int

    // 选中时的文字颜色
    abstract val textLight: Int

    // 未选中时的文字颜色
    abstract val dimTextColor: Int

    /**
     * Every item must be a HistoryItem, and anything else throws ClassCastException at the cast.
     * Titles are compared with ==, so equal strings match; a null selectedTitle matches only a
     * null title.
     */
    override fun convert(holder: BaseViewHolder, item: Any) {
        val data = item as HistoryItem
        holder.setText(R.id.tvHistory, data.title)
        if (selectedTitle == data.title) holder.setBackgroundColor(R.id.tvHistory, backgroundHighlight)
                .setTextColor(R.id.tvHistory, textLight).also { _ ->
                    ViewClickUtils.applySelectedStyle(holder.getView<TextView>(R.id.tvHistory))
                } else holder.setBackgroundColor(R.id.tvHistory, normalBgColor).setTextColor(R.id.tvHistory, dimTextColor).also { _ ->
                    ViewClickUtils.applyNormalStyle(holder.getView<TextView>(R.id.tvHistory))
                }
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the old and new selected ones.
     */
    fun setSelectedTitle(title: String?) {
        selectedTitle = title.toString()
        notifyDataSetChanged()
    }
}
