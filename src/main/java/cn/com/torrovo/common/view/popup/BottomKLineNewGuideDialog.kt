/*
 * Shows a paged bottom-sheet walkthrough of four guide pages, with a row of indicator bars, a
 * pager, and one button to step forward. onCreateContent builds the shared guideList and gives
 * copies of it to the indicator adapter and the pager adapter. From then on, every page change,
 * whether swiped or from the button, goes through updateSelectedPage, which fills the indicators
 * up to the current page and relabels the button. trackPageView logs only the first view of each
 * page.
 */
package cn.com.torrovo.common.view.popup

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.databinding.DialogBottomKLineNewGuideBinding
import cn.com.torrovo.widget.dialog.base.BottomDialog
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.AnalyticsTracker
import unnamed.BaseDialogBuilder
import unnamed.BaseListAdapter
import unnamed.DensityUtil
import unnamed.SpacingItemDecoration
import androidx.core.os.bundleOf

class BottomKLineNewGuideDialog(
    context: Context
) : BottomDialog<DialogBottomKLineNewGuideBinding>(
    context,
    DialogBottomKLineNewGuideBinding::inflate
) {

    /**
     * Index of the page on screen. It is set from the page callback and advanced by the button,
     * and is compared with the guideList size minus one to detect the last page.
     */
    private var currentPosition: Int = 0
    /**
     * Built once in onCreateContent. updateSelectedPage replaces the list, but it mutates isShow
     * on the same item objects the adapters hold.
     */
    private var guideList: List<NewGuideData>? = null

    private val indicatorAdapter: IndicatorAdapter by lazy { IndicatorAdapter() }
    private val dataAdapter: GuideAdapter by lazy { GuideAdapter() }

    // 埋点lock
    private val buryPointPositionArray: MutableList<Int> by lazy { mutableListOf() }

    /**
     * Four names, 3.webp to 6.webp. Their count sets the number of guide pages, because
     * buildGuideData maps one item per entry.
     */
    private val vauPUrl: List<String> by lazy {
        (3..6).map {
            it.toString() + ".webp"
        }
    }
    private val vauDUrl: List<String> by lazy {
        (3..6).map {
            it.toString() + ".webp"
        }
    }
    /**
     * Matched to pages by index. A page past the end of this list or desList gets a null text.
     */
    private val titleList: List<String> by lazy {
        listOf(
            context.getString(R.string.set_stop_loss_and_take_profit_levels),
            context.getString(R.string.easily_view_and_modify_your_charts),
            context.getString(R.string.set_your_preferred_indicators),
            context.getString(R.string.draw_your_own_charts)
        )
    }
    private val desList: List<String> by lazy {
        listOf(
            context.getString(R.string.easily_set_and_step_take_step_to_simply_the_x),
            context.getString(R.string.move_back_and_this_available_same_product),
            context.getString(R.string.toggle_between_main_explore_you_extra_lines),
            context.getString(R.string.draw_trendlines_highlight_and_your_charts)
        )
    }

    override fun onCreateContent() {
        super.onCreateContent()

        guideList = buildGuideData(vauPUrl)

        mContentBinding.c.apply {
            // The span count equals the page count, so all indicators sit in one row; for example,
            // four pages give four equal columns.
            layoutManager = GridLayoutManager(this@BottomKLineNewGuideDialog.context, guideList?.size ?: 0)
            adapter = indicatorAdapter
            addItemDecoration(SpacingItemDecoration(DensityUtil.dp2px(4)))
        }

        indicatorAdapter.setNewInstance(guideList?.toMutableList())

        dataAdapter.setNewInstance(guideList?.toMutableList())
        mContentBinding.b.adapter = dataAdapter

        // The first page is logged here directly. If the pager also reports page 0, the check in
        // trackPageView drops the second event.
        trackPageView(0)

        mContentBinding.b.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateSelectedPage(position)

                trackPageView(position)
            }
        })

        mContentBinding.d.setOnClickListener {
            // On the last page (index 3 of four), the button closes the dialog. Otherwise it moves
            // the pager one step and refreshes the indicators and the label.
            if (currentPosition == (guideList?.size ?: 0) - 1) {
                dismiss()
            } else {
                currentPosition++
                mContentBinding.b.currentItem = currentPosition
                updateSelectedPage(currentPosition)
            }
        }
    }

    private fun trackPageView(position: Int) {
        if (buryPointPositionArray.contains(position)) return
        // Analytics page names are 1-based, so position 0 logs Page1.
        val page = position + 1

        AnalyticsTracker.logEvent(
            "trade_kline_user_guide_page_view",
            bundleOf("Page_name" to "Page$page")
        )

        buryPointPositionArray.add(position)
    }

    private fun buildGuideData(
        mediaUrl: List<String>
    ): List<NewGuideData> {

        // Only the first item starts with isShow true, so the dialog opens with one filled
        // indicator.
        return mediaUrl.mapIndexed { index, url ->
            NewGuideData(
                title = titleList.getOrNull(index),
                imgUrl = url,
                description = desList.getOrNull(index),
                isShow = index == 0
            )
        }.toMutableList()
    }

    private fun updateSelectedPage(position: Int) {

        currentPosition = position

        // Marks every page up to the current one as shown. For position 2 of four, items 0 to 2
        // are filled and item 3 is not.
        guideList = guideList?.mapIndexed { index, data ->
            data.isShow = index <= position
            data
        }?.toMutableList()

        // The last page labels the button get_started, which matches the click handler that
        // dismisses there; other pages show next.
        if (currentPosition == (guideList?.size ?: 0) - 1) {
            mContentBinding.d.text = context.getString(R.string.get_started)
        } else {
            mContentBinding.d.text = context.getString(R.string.next)
        }

        // Redraws the indicators from the updated flags. The pager adapter is left alone because
        // its convert does not read isShow.
        indicatorAdapter.setList(guideList)
    }

    inner class IndicatorAdapter : BaseListAdapter<NewGuideData>(
        R.layout.item_recycler_k_line_new_guide_indicator
    ) {
        override fun convert(holder: BaseViewHolder, item: NewGuideData) {
            holder.setBackgroundResource(
                R.id.viewLine,
                if (item.isShow) R.drawable.draw_shape_c1e1e1e_cebffffff_r100
                else R.drawable.draw_shape_c1f1e1e1e_c1fffffff_r100
            )

        }
    }

    inner class GuideAdapter : BaseListAdapter<NewGuideData>(
        R.layout.item_recycler_k_line_new_guide
    ) {
        override fun convert(holder: BaseViewHolder, item: NewGuideData) {
            holder.setText(R.id.tvTitle, item.title)
                .setText(R.id.tvData, item.description)

            item.imgUrl?.let { url ->
                val activity = context as? Activity
                // Glide refuses to start a load for a destroyed activity, so the image is skipped
                // in that case. Because let is inline, this return leaves convert.
                if (activity?.isDestroyed == true || activity?.isFinishing == true)
                    return

                val target = holder.getView<AppCompatImageView>(R.id.ivData)

                Glide.with(context)
                    .load(url)
                    .into(target)
            }
        }
    }


    @Keep
    data class NewGuideData(
        val title: String? = null,
        val imgUrl: String? = null,
        val description: String? = null,
        var isShow: Boolean = false
    )

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {
        /**
         * The context argument is ignored, and the dialog is always built on the builder's
         * activity.
         */
        override fun createDialog(
            context: Context
        ): BottomKLineNewGuideDialog = BottomKLineNewGuideDialog(activity)

        override fun build(): BottomKLineNewGuideDialog = super.create() as BottomKLineNewGuideDialog
    }
}
