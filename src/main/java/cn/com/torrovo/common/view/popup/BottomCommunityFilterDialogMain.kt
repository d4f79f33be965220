/*
 * Shows a bottom sheet grid of filter options in six groups (time period, rating, return, risk
 * band, win rate, trading category) and keeps one current bean per group. The adapter holds one
 * flat list with fixed positions: headers at 0, 5, 10, 15, 18 and 21, options between them, and
 * trading categories from 22 onward, supplied by updateTradingCategories. Taps are routed by
 * position to a select method, which stores the bean and updates the selected flags in that
 * group's range. restoreFilters and resetFilters set the same state from outside. Confirm passes
 * all six beans to the listener, records an analytics event and dismisses.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.adapter.StCommunityFilterBean
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import unnamed.DialogBottomCommunityFilterBinding
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.base.BottomDialog
import org.json.JSONObject
import unnamed.BaseDialogBuilder
import unnamed.ShareMarketManager
import unnamed.CommunityFilterAdapter
import unnamed.ConfirmClickListener
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import unnamed.DensityUtil
import unnamed.SensorsTracker
import unnamed.dp2px
import unnamed.ifNull
import unnamed.toDisplayText

/**
 * State lives in two places that must agree: the six nullable beans below, where null means no
 * choice in that group, and the selected flags on the adapter items.
 */
open class BottomCommunityFilterDialogMain(
    context: Context
) : BottomDialog<DialogBottomCommunityFilterBinding>(context, DialogBottomCommunityFilterBinding::inflate) {
    /**
     * Called on confirm with the six current beans in the order time, rating, return, risk band,
     * win rate, trading category.
     */
    private var confirmClickListener: ConfirmClickListener? = null

    /**
     * Default time choice is a separate object that only matches the list item at index 2 by its
     * data text. That is enough, because every select method compares beans by data and not by
     * identity.
     */
    private var timeFilterBean: StCommunityFilterBean? =
        StCommunityFilterBean(type = 2, data = activity.getString(R.string.last_x_months, "3"), requestData = 3.toString())

    /**
     * Default rating is "All" with requestData "0", matching the preselected item at index 9 by
     * its data text.
     */
    private var ratingFilterBean: StCommunityFilterBean? =
        StCommunityFilterBean(type = 2, data = activity.getString(R.string.all), requestData = 0.toString(), filterGroupId = "2")

    /**
     * The return, risk band, win rate and trading category beans start null, so no choice is
     * passed on confirm until the user picks one.
     */
    private var returnFilterBean: StCommunityFilterBean? = null

    private var riskBandFilterBean: StCommunityFilterBean? = null

    private var winRateFilterBean: StCommunityFilterBean? = null

    private var tradingCategoryFilterBean: StCommunityFilterBean? = null

    /**
     * The order of this list is a contract. The select methods, resetFilters and the click router
     * hard-code its indices, so adding or moving an entry means updating every subList range,
     * getOrNull index and the 22 offset. Type 1 rows are headers and type 2 rows are options.
     */
    private val filterAdapter by lazy {
        CommunityFilterAdapter().apply {
            setItems(
                listOf(
                    StCommunityFilterBean(type = 1, data = activity.getString(R.string.time_period)),

                    StCommunityFilterBean(type = 2, data = activity.getString(R.string.last_x_months, "1"), requestData = 1.toString(), filterGroupId = "1"),
                    StCommunityFilterBean(type = 2, data = activity.getString(R.string.last_x_months, "3"), requestData = 3.toString(), filterGroupId = "1", selected = true),
                    StCommunityFilterBean(type = 2, data = activity.getString(R.string.last_x_months, "6"), requestData = 6.toString(), filterGroupId = "1"),
                    StCommunityFilterBean(type = 2, data = activity.getString(R.string.last_x_months, "12"), requestData = 12.toString(), filterGroupId = "1"),

                    StCommunityFilterBean(type = 1, data = activity.getString(R.string.rating), showTips = true),

                    StCommunityFilterBean(type = 2, data = ">95".toDisplayText().ifNull(), requestData = 1.toString(), filterGroupId = "2"),
                    StCommunityFilterBean(type = 2, data = ">85".toDisplayText().ifNull(), requestData = 2.toString(), filterGroupId = "2"),
                    StCommunityFilterBean(type = 2, data = ">60".toDisplayText().ifNull(), requestData = 3.toString(), filterGroupId = "2"),
                    StCommunityFilterBean(type = 2, data = activity.getString(R.string.all), requestData = 0.toString(), filterGroupId = "2", selected = true),

                    StCommunityFilterBean(type = 1, data = activity.getString(R.string.signal_filter_detail_return)),

                    StCommunityFilterBean(type = 2, data = ">0%".toDisplayText().ifNull(), requestData = 0.toString(), filterGroupId = "3"),
                    StCommunityFilterBean(type = 2, data = ">50%".toDisplayText().ifNull(), requestData = 0.5.toString(), filterGroupId = "3"),
                    StCommunityFilterBean(type = 2, data = ">100%".toDisplayText().ifNull(), requestData = 1.toString(), filterGroupId = "3"),
                    StCommunityFilterBean(type = 2, data = ">500%".toDisplayText().ifNull(), requestData = 5.toString(), filterGroupId = "3"),

                    StCommunityFilterBean(type = 1, data = activity.getString(R.string.risk_band), showTips = true),

                    StCommunityFilterBean(type = 2, data = "<=2".toDisplayText().ifNull(), requestData = 2.toString(), filterGroupId = "4"),
                    StCommunityFilterBean(type = 2, data = "<=6".toDisplayText().ifNull(), requestData = 6.toString(), filterGroupId = "4"),

                    StCommunityFilterBean(type = 1, data = activity.getString(R.string.win_rate)),

                    StCommunityFilterBean(type = 2, data = ">70%".toDisplayText().ifNull(), requestData = 0.7.toString(), filterGroupId = "5"),
                    StCommunityFilterBean(type = 2, data = ">50%".toDisplayText().ifNull(), requestData = 0.5.toString(), filterGroupId = "5"),

                    StCommunityFilterBean(type = 1, data = context.getString(R.string.trading_category)),
                )
            )
        }
    }

    /**
     * Built lazily on the first tap of the rating header and reused after that.
     */
    private val ratingPopup by lazy {
        BottomInfoListDialog.BottomInfoListDialogBuilder(activity).setDataList(
            listOf(
                HintLocalData(
                    title = activity.getString(R.string.rating),
                    desc = activity.getString(R.string.the_risk_is_the_win_return_number_risk_and_a_the_strategy)
                ),

                )
        ).build()
    }
    /**
     * Built lazily on the first tap of the risk band header and reused after that.
     */
    private val riskBandPopup by lazy {
        BottomInfoListDialog.BottomInfoListDialogBuilder(activity).setDataList(
            listOf(
                HintLocalData(
                    title = activity.getString(R.string.risk_band),
                    desc = activity.getString(R.string.the_risk_band_the_the_here_date_status)
                ),

                )
        ).build()
    }

    /**
     * Maps each stored requestData back to a fixed English label, so the event does not depend on
     * the localized display text. An unknown value is sent as an empty string, and a null bean
     * leaves its key out of the JSON.
     */
    private fun trackConfirmFilter() {
        val jsonObject = JSONObject()
        timeFilterBean?.run { jsonObject.put("time_period_filter", when (this.requestData) {
            "1" -> "Last 1 Month"
            "3" -> "Last 3 Months"
            "6" -> "Last 6 Months"
            "12" -> "Last 12 Months"
            else -> ""
        }) }
        ratingFilterBean?.run { jsonObject.put("rating_filter", when (this.requestData) {
            "0" -> "All"
            "1" -> ">95"
            "2" -> ">85"
            "3" -> ">60"
            else -> ""
        }) }
        returnFilterBean?.run { jsonObject.put("return_filter", when (this.requestData) {
            "0" -> ">0%"
            "0.5" -> ">50%"
            "1" -> ">100%"
            "5" -> ">500%"
            else -> ""
        }) }
        riskBandFilterBean?.run { jsonObject.put("risk_band_filter", when (this.requestData) {
            "2" -> "<=2"
            "6" -> "<=6"
            else -> ""
        }) }
        winRateFilterBean?.run { jsonObject.put("win_rate_filter", when (this.requestData) {
            "0.5" -> ">50%"
            "0.7" -> ">70%"
            else -> ""
        }) }
        // Trading categories have no fixed label table, so the raw category name kept in
        // requestData is sent as is.
        tradingCategoryFilterBean?.run { jsonObject.put("trading_category_filter", this.requestData) }
        SensorsTracker.track("CopyTradingDiscover_Filter_Confirm_Click", jsonObject)
    }

    /**
     * Restores the defaults: only the 3-month item (index 2) and the "All" rating item (index 9)
     * stay selected, and the beans point at those same list objects. All other groups are cleared,
     * and one range notify rebinds every row.
     */
    fun resetFilters() {
        filterAdapter.items.forEach { it.selected = false }
        filterAdapter.items.getOrNull(2)?.run { this.selected = true }
        filterAdapter.items.getOrNull(9)?.run { this.selected = true }
        timeFilterBean = filterAdapter.items.getOrNull(2)
        ratingFilterBean = filterAdapter.items.getOrNull(9)
        returnFilterBean = null
        riskBandFilterBean = null
        winRateFilterBean = null
        tradingCategoryFilterBean = null
        filterAdapter.notifyItemRangeChanged(0, filterAdapter.itemCount)
    }

    fun setConfirmClickListener(confirmClick: ConfirmClickListener?) {
        this.confirmClickListener = confirmClick
    }

    /**
     * Applies each group in turn through its select method. A null argument clears that group,
     * unless the group is already null, in which case nothing changes.
     */
    fun restoreFilters(
        dataTimeBean: StCommunityFilterBean?,
        dataRatingBean: StCommunityFilterBean?,
        dataReturnBean: StCommunityFilterBean?,
        dataRiskBandBean: StCommunityFilterBean?,
        dataWinRateBean: StCommunityFilterBean?,
        dataTradingBean: StCommunityFilterBean?) {
        selectTimeFilter(dataTimeBean)
        selectRatingFilter(dataRatingBean)
        selectReturnFilter(dataReturnBean)
        selectRiskBandFilter(dataRiskBandBean)
        selectWinRateFilter(dataWinRateBean)
        selectTradingCategoryFilter(dataTradingBean)
    }

    /**
     * The call is a no-op when the new data equals the current data, including when both are null.
     * Otherwise the four rating options (indices 6 to 9) are marked selected only where their data
     * matches the item. When the item is null, all four are cleared.
     */
    fun selectRatingFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != ratingFilterBean?.data
        if (hasCheck) {
            ratingFilterBean = item
            filterAdapter.items.subList(6, 10).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(6, 4)
        }
    }

    /**
     * The return group covers indices 11 to 14. Example: with nothing chosen, tapping ">50%"
     * stores that bean and selects index 12 only. Tapping it again arrives here as null, since the
     * click router's takeIf fails; null differs from ">50%", so the bean is cleared and all four
     * are unselected.
     */
    fun selectReturnFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != returnFilterBean?.data
        if (hasCheck) {
            returnFilterBean = item
            filterAdapter.items.subList(11, 15).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(11, 4)
        }
    }

    /**
     * The risk band group covers only indices 16 and 17. Selection otherwise works the same way as
     * in the other groups.
     */
    fun selectRiskBandFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != riskBandFilterBean?.data
        if (hasCheck) {
            riskBandFilterBean = item
            filterAdapter.items.subList(16, 18).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(16, 2)
        }
    }

    /**
     * The time group covers indices 1 to 4. The click router passes the tapped item unchanged, so
     * tapping the current choice matches and does nothing. Through taps, a time period can be
     * changed but never cleared.
     */
    fun selectTimeFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != timeFilterBean?.data
        if (hasCheck) {
            timeFilterBean = item
            filterAdapter.items.subList(1, 5).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(1, 4)
        }
    }

    /**
     * The category range runs from 22 to the end of the list, so it can be empty when no
     * categories have been loaded. In that case only the stored bean changes.
     */
    fun selectTradingCategoryFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != tradingCategoryFilterBean?.data
        if (hasCheck) {
            tradingCategoryFilterBean = item
            filterAdapter.items.subList(22, filterAdapter.items.size).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(22, filterAdapter.items.size - 22)
        }
    }

    /**
     * Only rebuilds when the incoming names differ from the requestData of the current category
     * items in length or at any position. Example: with ["A","B"] loaded, ["A","B"] is ignored,
     * while ["A","C"] or ["A"] rebuilds the list.
     */
    fun updateTradingCategories(groupNameList: List<String>) {
        // The first 22 items are fixed; trading categories follow them
        val originGroupNameList = filterAdapter.items.takeLast(filterAdapter.items.size - 22)
        if (groupNameList.size != originGroupNameList.size || groupNameList.zip(originGroupNameList).all { it.first == it.second.requestData }.not()) {
            // The 22 fixed rows are reused as the same objects, so the selected state of the other
            // groups carries over. The category rows are created fresh, with none selected.
            val items = filterAdapter.items.take(22).toMutableList()
            items.addAll(
                groupNameList.map {
                    StCommunityFilterBean(
                        type = 2,
                        data = ShareMarketManager.translateCategory(activity, it.ifNull()),
                        requestData = it.ifNull(),
                        filterGroupId = "6"
                    )
                }
            )
            // Keeps the previous category only if a new row has the same translated label. That
            // row is then marked selected. If no row matches, the stored category becomes null, so
            // a category that disappears is silently dropped.
            tradingCategoryFilterBean = items.drop(22).firstOrNull { it.data == tradingCategoryFilterBean?.data }?.apply { selected = true }
            filterAdapter.setItems(items)
        }
    }

    /**
     * The win rate group covers indices 19 and 20. Tapping the current option arrives as null and
     * clears the group.
     */
    fun selectWinRateFilter(item: StCommunityFilterBean?) {
        val hasCheck = item?.data != winRateFilterBean?.data
        if (hasCheck) {
            winRateFilterBean = item
            filterAdapter.items.subList(19, 21).forEach { it.selected = it.data == item?.data }
            filterAdapter.notifyItemRangeChanged(19, 2)
        }
    }

    override fun onCreateContent() {
        mContentBinding.apply {
            // Reset only changes the selections in the dialog; the listener is not called until
            // confirm.
            this.resetButton.setOnClickListener {
                resetFilters()
            }
            this.confirmButton.setOnClickListener {
                // The listener runs before tracking and dismiss, and receives the beans as they
                // are at that moment.
                confirmClickListener?.invoke(timeFilterBean, ratingFilterBean, returnFilterBean, riskBandFilterBean, winRateFilterBean, tradingCategoryFilterBean)
                trackConfirmFilter()
                dismiss()
            }
            val gridLayoutManager = GridLayoutManager(activity, 2)
            // Header rows take the whole row of the two-column grid, and each option takes one
            // cell.
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val type = filterAdapter.getItemViewType(position)
                    return if (type == 1) {
                        gridLayoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
            // Fixes the list height to 70% of the screen height. For example, a 2000 px screen
            // gives 1400 px.
            this.filterRecyclerView.layoutParams = (this.filterRecyclerView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                height = (DensityUtil.getScreenHeight() * 3.5 / 5).toInt()
            }
            this.filterRecyclerView.layoutManager = gridLayoutManager
            this.filterRecyclerView.adapter = filterAdapter
            // Without an item animator, the frequent range notifies rebind rows in place without
            // change animations.
            this.filterRecyclerView.itemAnimator = null
            // Adds 12 dp of spacing between cells, based on the grid's span count.
            this.filterRecyclerView.addItemDecoration(GridSpacingItemDecoration(gridLayoutManager.spanCount, 12.dp2px(), false))
        }
        filterAdapter.setOnItemClickListener { _, _, position ->
            when (filterAdapter.getItemViewType(position)) {
                1 -> {
                    // Headers are identified by comparing their localized text. Only the rating
                    // and risk band headers open an info popup; other headers ignore the tap.
                    val info = filterAdapter.items.getOrNull(position)?.data
                    when (info) {
                        activity.getString(R.string.rating) -> ratingPopup.show()
                        activity.getString(R.string.risk_band) -> riskBandPopup.show()
                    }
                }
                2 -> {
                    val item = filterAdapter.items.getOrNull(position)
                    item?.run {
                        // Position ranges mirror the fixed list layout. Time and rating get the
                        // tapped item directly, so one of their options always stays chosen. The
                        // other groups use takeIf, so tapping the current choice passes null and
                        // toggles that group off.
                        when (position) {
                            in 1..4 -> {
                                selectTimeFilter(this)
                            }
                            in 6..9 -> {
                                selectRatingFilter(this)
                            }
                            in 11..14 -> {
                                selectReturnFilter(this.takeIf { it.data != returnFilterBean?.data })
                            }
                            in 16..17 -> {
                                selectRiskBandFilter(this.takeIf { it.data != riskBandFilterBean?.data })
                            }
                            in 19..20 -> {
                                selectWinRateFilter(this.takeIf { it.data != winRateFilterBean?.data })
                            }
                            in 22 until filterAdapter.items.size -> {
                                selectTradingCategoryFilter(this.takeIf { it.data != tradingCategoryFilterBean?.data })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * createDialog builds a BottomCommunityFilterDialog rather than this class, and build casts
     * the result of create() to that type.
     */
    abstract class BottomCommunityFilterDialogMainBuilder(
        cxt: Activity
    ) : BaseDialogBuilder<BottomCommunityFilterDialogMainBuilder>(cxt) {
        override fun createDialog(context: Context) =
            BottomCommunityFilterDialog(activity)

        override fun build() = create() as BottomCommunityFilterDialog
    }

    companion object
}
