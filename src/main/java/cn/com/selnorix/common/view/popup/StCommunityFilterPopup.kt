/*
 * Shows a bottom-sheet filter grid built from one flat list of header rows (layoutType 1) and
 * option chips (layoutType 2), laid out in fixed index blocks: time 1..4, return 6..9, risk
 * 11..12, win rate 14..15, and categories from 17 to the end. Each choice is held twice, in a
 * selectedX field and in the selected flag of the chip beans; every select method updates both and
 * refreshes only its own block. Taps, applySelection and resetFilters all go through that state,
 * and confirm hands the five fields to the listener. updateCategories replaces everything after
 * index 17, so the first 17 positions must keep this order.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.selnorix.R
import cn.com.selnorix.common.view.popup.adapter.StCommunityFilterBean
import cn.com.selnorix.common.view.popup.bean.HintLocalData
import com.lxj.xpopup.core.BottomPopupView
import unnamed.BaseListAdapter
import unnamed.HintAdapter
import unnamed.PopupHelper
import unnamed.PopupStCommunityFilterBinding
import unnamed.ProductDataManager
import unnamed.ScreenUtils
import unnamed.SpacingItemDecoration
import unnamed.StCommunityFilterAdapter
import unnamed.ThemeManager
import unnamed.ifNull

class StCommunityFilterPopup(
    context: Context
) : BottomPopupView(context) {

    /**
     * Nullable until A() binds the inflated layout.
     */
    private var binding: PopupStCommunityFilterBinding? = null

    /**
     * The list order from createFilterItems is load-bearing, because the select methods and
     * onItemClick address chips by index.
     */
    private val adapter by lazy {
        StCommunityFilterAdapter().apply {
            setNewInstance(createFilterItems(context))
        }
    }
    /**
     * Built on first use, when the risk header is tapped, as a selector holding one hint entry.
     */
    private val bottomSelector by lazy {
        val hintAdapter by lazy { createRiskBandData(context) }
        BottomSelectPopup.create(
            context = context,
            data = hintAdapter
        )
    }

    /**
     * Defaults to the 3-month choice, matching the chip created selected at index 2. It is a
     * separate object, but the select methods compare the data text, so it is treated as equal to
     * that chip.
     */
    var selectedTime: StCommunityFilterBean? = StCommunityFilterBean(
        layoutType = 2,
        data = context.getString(R.string.last_x_months, "3"),
        requestData = "3"
    )
    /**
     * A null field means no filter for that group, and the listener receives it as null.
     */
    var selectedReturn: StCommunityFilterBean? = null
    var selectedRisk: StCommunityFilterBean? = null
    var selectedWinRate: StCommunityFilterBean? = null
    var selectedCategory: StCommunityFilterBean? = null

    override fun getImplLayoutId(): Int = R.layout.popup_st_community_filter

    override fun A() {
        super.A()
        val currentBinding = PopupStCommunityFilterBinding.bind(popupImplView)
        binding = currentBinding

        currentBinding.apply {
            btnReset.setOnClickListener(::onResetClick)
            btnConfirm.setOnClickListener(::onConfirmClick)

            // Header items span the whole row
            val layoutManager = GridLayoutManager(context, 2)
            // Header rows take layoutManager.e0() spans, and chips take one of the two columns.
            layoutManager.setSpanSizeLookup(object :
                GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (adapter.getItemViewType(position) == 1) {
                        layoutManager.e0()
                    } else {
                        1
                    }
                }
            })
            rvFilter.layoutManager = layoutManager
            rvFilter.adapter = adapter
            // With no item animator, the range refreshes below redraw without change animations.
            rvFilter.itemAnimator = null
            rvFilter.addItemDecoration(SpacingItemDecoration(ScreenUtils.dp2px(12)))

            adapter.setOnItemClickListener(::onItemClick)
        }
    }

    private fun onResetClick(view: View) {
        resetFilters()
    }

    private fun onConfirmClick(view: View) {
        listener?.invoke(
            selectedTime,
            selectedReturn,
            selectedRisk,
            selectedWinRate,
            selectedCategory
        )
        n()
    }

    /**
     * Header taps only act when the row is the risk header, which opens the hint selector. For
     * chips, the index picks the group. Every group but time passes null when the tapped chip is
     * already chosen, which clears it: with >50% (index 7) chosen, tapping index 7 again calls
     * selectReturn(null).
     */
    private fun onItemClick(baseAdapter: BaseListAdapter<*, *>, view: View, i: Int) {
        when (adapter.getItemViewType(i)) {
            1 -> {
                // Uses the text before the first "(", the same way the header was built, so the
                // equality check can match.
                val riskBandTitle = context.getString(R.string.risk_band_low_to_high)
                    .split("(").getOrNull(0).ifNull()
                if (riskBandTitle == adapter.data.getOrNull(i)?.data) {
                    bottomSelector?.G()
                }
            }
            2 -> {
                val item = adapter.data.getOrNull(i) ?: return
                // These ranges mirror createFilterItems; header indices 0, 5, 10, 13 and 16 match
                // no branch. Time has no takeIf, so tapping the current time chip returns early in
                // selectTime and time cannot be cleared by a tap.
                when (i) {
                    in 1..4 -> selectTime(item)
                    in 6..9 -> selectReturn(item.takeIf { it.data != selectedReturn?.data })
                    in 11..12 -> selectRisk(item.takeIf { it.data != selectedRisk?.data })
                    in 14..15 -> selectWinRate(item.takeIf { it.data != selectedWinRate?.data })
                    in 17 until adapter.data.size -> selectCategory(
                        item.takeIf { it.data != selectedCategory?.data }
                    )
                }
            }
        }
    }

    /**
     * Clears every flag, categories included, then makes the index-2 chip both selected and
     * selectedTime. This matches the initial state except that selectedTime now refers to the list
     * item.
     */
    fun resetFilters() {
        adapter.data.forEach { it.selected = false }
        adapter.data.getOrNull(2)?.selected = true
        selectedTime = adapter.data.getOrNull(2)
        selectedReturn = null
        selectedRisk = null
        selectedWinRate = null
        selectedCategory = null
        // Redraws the whole list, because flags in every block may have changed.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    /**
     * Arguments, in order: time, return, risk, win rate, category.
     */
    private var listener: ((
        StCommunityFilterBean?,
        StCommunityFilterBean?,
        StCommunityFilterBean?,
        StCommunityFilterBean?,
        StCommunityFilterBean?
    ) -> Unit)? = null

    fun setListener(
        callback: (
            (
            StCommunityFilterBean?,
            StCommunityFilterBean?,
            StCommunityFilterBean?,
            StCommunityFilterBean?,
            StCommunityFilterBean?
        ) -> Unit)?
    ) {
        listener = callback
    }

    companion object {

        /**
         * Returns null for a null context; the cast relies on attach returning the popup passed
         * in.
         */
        fun createPopup(context: Context?): StCommunityFilterPopup? {
            return if (context != null) {
                val builder = PopupHelper.Builder(context)
                val backgroundColor = ThemeManager.getInstance().getAttrColor(context, R.attr.color_cffffff_c272727)

                builder
                    .backgroundColor(backgroundColor)
                    .attach(StCommunityFilterPopup(context)) as StCommunityFilterPopup
            } else {
                null
            }
        }

        /**
         * Creates the 17 fixed rows (indices 0..16). Chip parentData marks the group "1" to "4",
         * and updateCategories later appends category chips tagged "5". Headers built from sorting
         * strings keep only the text before "(".
         */
        private fun createFilterItems(context: Context): MutableList<StCommunityFilterBean> {
            return mutableListOf<StCommunityFilterBean>().apply {
                add(
                    StCommunityFilterBean(
                        layoutType = 1,
                        data = context.getString(R.string.time_period)
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = context.getString(R.string.last_x_month, "1"),
                        requestData = "1",
                        parentData = "1"
                    )
                )
                // Index 2 is the only chip that starts selected, in line with the default
                // selectedTime.
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = context.getString(R.string.last_x_months, "3"),
                        requestData = "3",
                        parentData = "1",
                        selected = true
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = context.getString(R.string.last_x_months, "6"),
                        requestData = "6",
                        parentData = "1"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = context.getString(R.string.last_x_months, "12"),
                        requestData = "12",
                        parentData = "1"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 1,
                        data = context.getString(R.string.return_high_to_low)
                            .split("(").getOrNull(0).ifNull()
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">0",
                        requestData = "0",
                        parentData = "2"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">50%",
                        requestData = "0.5",
                        parentData = "2"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">100%",
                        requestData = "1",
                        parentData = "2"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">500%",
                        requestData = "5",
                        parentData = "2"
                    )
                )
                // Index 10 is the header that onItemClick matches to open the selector; showHint
                // is set only on this one.
                add(
                    StCommunityFilterBean(
                        layoutType = 1,
                        data = context.getString(R.string.risk_band_low_to_high)
                            .split("(").getOrNull(0).ifNull(),
                        showHint = true
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = "<=2",
                        requestData = "2",
                        parentData = "3"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = "<=6",
                        requestData = "6",
                        parentData = "3"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 1,
                        data = context.getString(R.string.win_rate_high_to_low)
                            .split("(").getOrNull(0).ifNull()
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">70%",
                        requestData = "0.7",
                        parentData = "4"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 2,
                        data = ">50%",
                        requestData = "0.5",
                        parentData = "4"
                    )
                )
                add(
                    StCommunityFilterBean(
                        layoutType = 1,
                        data = context.getString(R.string.trading_category)
                    )
                )
            }
        }

        /**
         * A single-item hint list, titled like the risk header, that bottomSelector shows.
         */
        private fun createRiskBandData(context: Context): HintAdapter {
            return HintAdapter().apply {
                setNewInstance(mutableListOf<HintLocalData>().apply {
                    add(
                        HintLocalData(
                            title = context.getString(R.string.risk_band_low_to_high)
                                .split("(").getOrNull(0).ifNull(),
                            desc = context.getString(R.string.the_risk_band_the_the_here_date_status)
                        )
                    )
                })
            }
        }
    }

    /**
     * Like the other select methods, it returns early when the data text matches the current
     * choice, which includes both being null. It then flags only the chip whose text equals
     * bean's, so null clears the block. subList(6, 10) and the refresh range of 4 from index 6
     * cover the same indices.
     */
    fun selectReturn(bean: StCommunityFilterBean?) {
        if (bean?.data == selectedReturn?.data) return

        selectedReturn = bean
        adapter.data.subList(6, 10).forEach {
            it.selected = it.data == bean?.data
        }
        adapter.notifyItemRangeChanged(6, 4)
    }

    /**
     * Each call touches only its own block, so the order does not matter. Beans from elsewhere
     * take effect when their data text matches a chip.
     */
    fun applySelection(
        timeBean: StCommunityFilterBean?,
        returnBean: StCommunityFilterBean?,
        riskBean: StCommunityFilterBean?,
        winRateBean: StCommunityFilterBean?,
        categoryBean: StCommunityFilterBean?,
    ) {
        selectTime(timeBean)
        selectReturn(returnBean)
        selectRisk(riskBean)
        selectWinRate(winRateBean)
        selectCategory(categoryBean)
    }

    /**
     * Covers indices 11 and 12; bean's text must match one of them for a chip to be flagged.
     */
    fun selectRisk(bean: StCommunityFilterBean?) {
        if (bean?.data == selectedRisk?.data) return

        selectedRisk = bean
        adapter.data.subList(11, 13).forEach {
            it.selected = it.data == bean?.data
        }
        adapter.notifyItemRangeChanged(11, 2)
    }

    /**
     * Covers indices 1..4; a null bean leaves no time chip selected.
     */
    fun selectTime(bean: StCommunityFilterBean?) {
        if (bean?.data == selectedTime?.data) return

        selectedTime = bean
        adapter.data.subList(1, 5).forEach {
            it.selected = it.data == bean?.data
        }
        adapter.notifyItemRangeChanged(1, 4)
    }

    /**
     * The block runs from 17 to the end, so it is empty, with a refresh count of 0, until
     * updateCategories adds items. It needs at least 17 items in the list.
     */
    fun selectCategory(bean: StCommunityFilterBean?) {
        if (bean?.data == selectedCategory?.data) return

        selectedCategory = bean
        adapter.data.subList(17, adapter.data.size).forEach {
            it.selected = it.data == bean?.data
        }
        adapter.notifyItemRangeChanged(17, adapter.data.size - 17)
    }

    /**
     * Rebuilds the category chips only when the ids change. The ids are compared in order against
     * requestData, so [A, B] against [A, B] returns early, while [B, A] rebuilds.
     */
    fun updateCategories(list: List<String>) {
        // Skip the rebuild when the category items already match the given list
        val current = adapter.data.takeLast(adapter.data.size - 17)
        val sameSize = list.size == current.size
        // zip stops at the shorter list, so the size check is what catches added or removed ids.
        val same = sameSize && list.zip(current).all { (id, item) ->
            id == item.requestData
        }
        if (same) return

        // Keeps the 17 fixed beans as the same objects, so their flags survive. Each new chip
        // takes its display name from ProductDataManager and is flagged when that name equals
        // selectedCategory's text.
        val list2 = adapter.data.take(17).toMutableList().apply {
            addAll(list.map {
                StCommunityFilterBean(
                    2,
                    ProductDataManager.getInstance().getCategoryName(context, it.ifNull()),
                    it.ifNull(),
                    "5"
                ).apply { selected = data == selectedCategory?.data }
            })
        }
        // Replaces the adapter's whole list, including the fixed rows.
        adapter.setNewInstance(list2)
    }

    /**
     * Covers indices 14 and 15, refreshed with a count of 2.
     */
    fun selectWinRate(bean: StCommunityFilterBean?) {
        if (bean?.data == selectedWinRate?.data) return

        selectedWinRate = bean
        adapter.data.subList(14, 16).forEach {
            it.selected = it.data == bean?.data
        }
        adapter.notifyItemRangeChanged(14, 2)
    }
}
