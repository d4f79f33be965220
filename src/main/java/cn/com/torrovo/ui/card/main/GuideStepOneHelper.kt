/*
 * Shows the first step of the card page's guide below the card-details view, with the top arrow
 * kept. Unlike the later steps, it holds no earlier controller to remove. Next stores 1 as the
 * guide progress and asks the activity for the funds step, passing along the current controller.
 * It then reports the guide as dismissed.
 */
package cn.com.torrovo.ui.card.main

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import com.app.hubert.guide.core.Controller
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.DensityUtil
import unnamed.LayoutCardGuideBinding
import com.app.hubert.guide.model.RelativeGuide

/**
 * 第 1 步：卡片详情
 */
class GuideStepOneHelper(
    @JvmField val activity: CardMainActivity,
    layoutId: Int,
    padding: Int
) : RelativeGuide(layoutId, Gravity.BOTTOM, padding) {

    override fun offsetMargin(margin: RelativeGuide.MarginInfo?, viewGroup: ViewGroup?, view: View?) {
        if (margin != null) {
            val cardMainActivity = activity
            margin.gravity = Gravity.END
            // The box is end-aligned and pulled in by half the details view's width plus two small
            // dp offsets, each converted and truncated separately. With a 200 px wide view, half
            // is 100 px, and a 201 px view also gives 100 because of integer division. Before
            // layout, the width is 0, leaving only the dp offsets.
            margin.rightMargin = DensityUtil.dp2px(4).toInt() + DensityUtil.dp2px(3).toInt() +
                CardMainActivity.provideBinding(cardMainActivity).cardDetailsView.getWidth() / 2
        }
    }

    override fun onLayoutInflated(view: View?, currentController: Controller?) {
        if (view != null) {
            val cardMainActivity = activity
            val binding = LayoutCardGuideBinding.bind(view)
            binding.tvTitle.setText(cardMainActivity.getString(R.string.card_details))
            binding.tvContent.setText(cardMainActivity.getString(R.string.quickly_view_your_details_here))
            binding.tvStep.setText("1/4")
            binding.tvNext.setText(cardMainActivity.getString(R.string.card_next))
            val layoutParams = binding.ivArrowTop.getLayoutParams() as ConstraintLayout.LayoutParams?
            if (layoutParams != null) {
                // Moves the top arrow so it lines up with the details view. It is skipped only
                // when the arrow has no layout params.
                layoutParams.setMarginEnd(DensityUtil.dp2px(29).toInt())
            }
            binding.tvNext.setOnClickListener { clickedView -> onNextClicked(cardMainActivity, currentController, clickedView) }
        }
    }

    companion object {
        private fun onNextClicked(activity: CardMainActivity, controller: Controller?, view: View?) {
            SpManager.setScopedInt("card_main_guide_num", 1)
            // This step does not remove its own controller; it hands it to the activity along with
            // the request for the funds step.
            CardMainActivity.showFundsGuideOnLoad(activity, controller)
            CardMainActivity.onNewUserGuideDismissed(activity)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
