/*
 * A bottom tab bar that inflates its layout into itself and shows the tabs in a grid RecyclerView
 * that never scrolls. Selection is tracked by title. The adapter's selectTitle decides which tab
 * draws its active icon and color, and selectedIndex keeps the position so that setSelect can
 * redraw only the old and new cells with a payload. Taps go to tabClickListener by position.
 * setTabData swaps in any tab list with a matching column count. getSelect rebuilds the five
 * default tabs when no tab carries the selected title. The lazy binding, tabs and adapter are
 * first created from initView during construction.
 */
package cn.com.selnorix.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.selnorix.R
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseItemAdapter
import unnamed.LottieBottomNavigationBinding
import unnamed.PreferenceHelper
import unnamed.ThemeManager
import unnamed.setItemClickListener

class LottieBottomNavigationView : ConstraintLayout {

    /**
     * Inflated with attachToRoot set to true, so the tab layout becomes a child of this view the
     * first time initView reads it.
     */
    private val mBinding by lazy { inflateBinding(this) }
    private val tabDataList by lazy { createTabs(this) }
    private val adapter by lazy { createAdapter(this) }
    private var selectedIndex = 0
    /**
     * Receives the tapped position; handleTabClick discards the returned Boolean.
     */
    var tabClickListener: ((Int) -> Boolean)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * initView runs after super, so the lazy properties can already use context.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Returns the first tab whose title equals selectTitle, so duplicate titles resolve to the
     * earliest one; e.g. titles [A, B, C] with B selected give 1. With no match it has a side
     * effect: the tab list is replaced with the defaults and 0 is returned.
     */
    fun getSelect(): Int {
        adapter.data.forEachIndexed { index, _ ->
            if (adapter.data[index].title == adapter.selectTitle) {
                return index
            }
        }
        // No tab matches the selected title: restore the default tabs
        refreshTabs()
        return 0
    }

    /**
     * An out-of-range index is ignored. Because selection compares titles, renaming the selected
     * tab makes it draw as inactive until setSelect runs again.
     */
    fun setTabTitle(index: Int, title: String?) {
        val current = adapter.data.getOrNull(index)
        if (current != null) {
            current?.title = title
            adapter.notifyItemRangeChanged(index, 1, "um")
        }
    }

    private fun initView() {
        with(mBinding) {
            // Five columns fit the five default tabs; with the item animator removed, payload
            // redraws apply without a change animation.
            rvTabs.layoutManager = FiveSpanLayoutManager(context)
            rvTabs.isNestedScrollingEnabled = false
            rvTabs.itemAnimator = null
            rvTabs.adapter = adapter
            adapter.setList(tabDataList)
        }
        // Only the position is forwarded; the adapter and item view arguments go unused.
        adapter.setItemClickListener { clickedAdapter, itemView, position ->
            handleTabClick(this, clickedAdapter, itemView, position)
        }
    }

    /**
     * Restores the five default tabs and a five-column grid, undoing any span count set by
     * setTabData, then resets the selection to the first tab. The style_state preference picks the
     * background: 0 gives the tint drawable, any other value the dark one.
     */
    private fun refreshTabs() {
        mBinding.rvTabs.layoutManager = FiveSpanLayoutManager(context)
        adapter.setNewData(
            listOf(
                TabData(context.getString(R.string.trades), R.attr.mainTrades, R.attr.mainTradesInactive),
                TabData(context.getString(R.string.orders), R.attr.mainOrders, R.attr.mainOrdersInactive),
                TabData(context.getString(R.string.discover), R.attr.mainSignals, R.attr.mainSignalsInactive),
                TabData(context.getString(R.string.promo), R.attr.mainPromo, R.attr.mainPromoInactive),
                TabData(context.getString(R.string.profile), R.attr.mainProfile, R.attr.mainProfileInactive)
            )
        )
        // The selection moves to the first tab's title, and selectedIndex moves to 0 with it.
        adapter.selectTitle = adapter.data.getOrNull(0)?.title
        selectedIndex = 0
        if (PreferenceHelper.getInt("style_state", 0) == 0) {
            mBinding.root.setBackgroundResource(R.drawable.main_bottom_tabs_bg_tint)
        } else {
            mBinding.root.setBackgroundResource(R.drawable.main_bottom_tabs_bg_dark)
        }
    }

    /**
     * Does nothing when index already equals selectedIndex. Otherwise only the old and new cells
     * are redrawn, e.g. moving from 0 to 2 notifies 0 and then 2. An index past the list yields a
     * null title, so no tab draws as selected.
     */
    fun setSelect(index: Int) {
        if (selectedIndex != index) {
            adapter.selectTitle = adapter.data.getOrNull(index)?.title
            adapter.notifyItemRangeChanged(selectedIndex, 1, "um")
            adapter.notifyItemRangeChanged(index, 1, "um")
            selectedIndex = index
        }
    }

    fun setRedDot(
        index: Int,
        isShowRedDot: Boolean,
        redDotCount: String? = null
    ) {
        val current = adapter.data.getOrNull(index)
        // A notify is issued only when the flag or the count actually changes, so repeated
        // identical calls cost nothing.
        if (current != null && (current.isShowRedDot != isShowRedDot || current.redDotCount != redDotCount)) {
            current.isShowRedDot = isShowRedDot
            current.redDotCount = redDotCount
            adapter.notifyItemChanged(index, "um")
        }
    }

    /**
     * A null list is ignored. The column count equals the list size, so each tab takes one column
     * of a single row. selectTitle and selectedIndex are left as they were.
     */
    fun setTabData(data: List<TabData>?) {
        if (data != null) {
            val layoutManager = TabCountLayoutManager(context, data.size)
            mBinding.rvTabs.layoutManager = layoutManager
            adapter.setNewData(data)
        }
    }

    /**
     * selectRes and unSelectRes are theme attribute ids, resolved to drawables through
     * ThemeManager at bind time.
     */
    @Keep
    data class TabData(
        var title: String?,
        var selectRes: Int,
        var unSelectRes: Int,
        var isShowRedDot: Boolean = false,
        var redDotCount: String? = null
    )

    /**
     * selectTitle is the only selection state the adapter reads; every cell compares its own title
     * against it.
     */
    class TabAdapter(
        var selectTitle: String?,
    ) : BaseItemAdapter<TabData, BaseViewHolder>(R.layout.item_main_bottom_tab) {

        override fun convert(holder: BaseViewHolder, item: TabData) {
            holder.setText(R.id.tvMsgCount, item.redDotCount).setVisible(
                R.id.tvMsgCount,
                !item.redDotCount.isNullOrEmpty() || item.isShowRedDot
            )
            holder.getView<LottieAnimationView>(R.id.icon).let { view ->
                if (selectTitle == item.title) {
                    view.setImageResource(ThemeManager.getInstance().getAttrResId(context, item.selectRes))
                } else {
                    view.setImageResource(ThemeManager.getInstance().getAttrResId(context, item.unSelectRes))
                }
            }
            holder.setText(R.id.title, item.title).setTextColor(
                R.id.title,
                if (selectTitle == item.title) {
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1d1d1d_cd2fc61)
                } else {
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_c661d1d1d_c66ffffff)
                }
            )
        }

        /**
         * The payload contents are not inspected; every partial update rebinds badge, icon and
         * title exactly as convert does.
         */
        override fun convertPayloads(
            holder: BaseViewHolder,
            item: TabData,
            payloads: MutableList<Any>
        ) {
            holder.setText(R.id.tvMsgCount, item.redDotCount).setVisible(
                R.id.tvMsgCount,
                !item.redDotCount.isNullOrEmpty() || item.isShowRedDot
            )
            holder.getView<LottieAnimationView>(R.id.icon).let { view ->
                if (selectTitle == item.title) {
                    view.setImageResource(ThemeManager.getInstance().getAttrResId(context, item.selectRes))
                } else {
                    view.setImageResource(ThemeManager.getInstance().getAttrResId(context, item.unSelectRes))
                }
            }
            holder.setText(R.id.title, item.title).setTextColor(
                R.id.title,
                if (selectTitle == item.title) {
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_c1d1d1d_cd2fc61)
                } else {
                    ThemeManager.getInstance().getAttrColor(context, R.attr.color_c661d1d1d_c66ffffff)
                }
            )
        }
    }

    companion object {
        private fun inflateBinding(view: LottieBottomNavigationView): LottieBottomNavigationBinding =
            LottieBottomNavigationBinding.inflate(LayoutInflater.from(view.context), view, true)

        private fun createTabs(view: LottieBottomNavigationView): List<TabData> = listOf(
            TabData(view.context.getString(R.string.trades), R.attr.mainTrades, R.attr.mainTradesInactive),
            TabData(view.context.getString(R.string.orders), R.attr.mainOrders, R.attr.mainOrdersInactive),
            TabData(view.context.getString(R.string.discover), R.attr.mainSignals, R.attr.mainSignalsInactive),
            TabData(view.context.getString(R.string.promo), R.attr.mainPromo, R.attr.mainPromoInactive),
            TabData(view.context.getString(R.string.profile), R.attr.mainProfile, R.attr.mainProfileInactive)
        )

        /**
         * Starting with the trades title selects the first default tab, which matches the initial
         * selectedIndex of 0.
         */
        private fun createAdapter(view: LottieBottomNavigationView): TabAdapter = TabAdapter(view.context.getString(R.string.trades))

        private fun handleTabClick(view: LottieBottomNavigationView, adapter: BaseItemAdapter<*, *>, itemView: View, position: Int) {
            view.tabClickListener?.invoke(position)
        }
    }
}
