/*
 * Shows the second guide step, for card funds, below the funds view, with the top arrow kept. Its
 * horizontal offset is computed from the funds view's width. On inflation it removes the
 * controller it was created with, then sets the step-2 texts and moves the top arrow. Next records
 * 2 as the guide progress and asks the activity to show the management step with the current
 * controller. It then reports the guide as dismissed.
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
 * 第 2 步：卡片资金
 */
class GuideStepTwoHelper(
    @JvmField val controller: Controller?,
    @JvmField val activity: CardMainActivity,
    layoutId: Int,
    padding: Int
) : RelativeGuide(layoutId, Gravity.BOTTOM, padding) {

    override fun offsetMargin(margin: RelativeGuide.MarginInfo?, viewGroup: ViewGroup?, view: View?) {
        if (margin != null) {
            val cardMainActivity = activity
            margin.gravity = Gravity.END
            // The box is end-aligned and pulled in by half the funds view's width plus two dp
            // offsets. A 150 px wide view adds 75 px, a 151 px view also adds 75 after integer
            // division, and a view not yet measured adds 0.
            margin.rightMargin = DensityUtil.dp2px(4).toInt() + DensityUtil.dp2px(2).toInt() +
                CardMainActivity.provideBinding(cardMainActivity).cardFundsView.getWidth() / 2
        }
    }

    override fun onLayoutInflated(view: View?, currentController: Controller?) {
        val previous = controller
        if (previous != null) {
            previous.remove()
        }
        if (view != null) {
            val cardMainActivity = activity
            val binding = LayoutCardGuideBinding.bind(view)
            binding.tvTitle.setText(cardMainActivity.getString(R.string.card_funds))
            binding.tvContent.setText(cardMainActivity.getString(R.string.check_your_card_payment_rules_here))
            binding.tvStep.setText("2/4")
            binding.tvNext.setText(cardMainActivity.getString(R.string.card_next))
            val layoutParams = binding.ivArrowTop.getLayoutParams() as ConstraintLayout.LayoutParams?
            if (layoutParams != null) {
                // Sets the arrow's end margin so it lines up with the funds view. Nothing happens
                // if the arrow has no layout params.
                layoutParams.setMarginEnd(DensityUtil.dp2px(10).toInt())
            }
            binding.tvNext.setOnClickListener { clickedView -> onNextClicked(cardMainActivity, currentController, clickedView) }
        }
    }

    companion object {
        private fun onNextClicked(activity: CardMainActivity, controller: Controller?, view: View?) {
            SpManager.setScopedInt("card_main_guide_num", 2)
            // The activity receives the controller still on screen; this method does not remove it
            // itself.
            CardMainActivity.showManagementGuide(activity, controller)
            CardMainActivity.onNewUserGuideDismissed(activity)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
