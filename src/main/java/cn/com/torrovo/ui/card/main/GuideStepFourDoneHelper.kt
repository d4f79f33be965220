/*
 * Shows the last step of the card page's four-step guide above its target, with the arrow pointing
 * down. When its layout inflates, it removes the controller it was built with, fills the shared
 * guide layout with the step-4 texts and wires Done. Done records 4 as the guide progress and
 * removes the current guide. It then hides the page's guide mask view, requests Touch ID info and
 * reports the guide as dismissed.
 */
package cn.com.torrovo.ui.card.main

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import cn.com.torrovo.R
import cn.com.torrovo.common.storage.SpManager
import com.app.hubert.guide.core.Controller
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.LayoutCardGuideBinding
import com.app.hubert.guide.model.RelativeGuide

/**
 * 第 4 步：交易详情，完成时另隐藏页面上的引导视图
 */
class GuideStepFourDoneHelper(
    @JvmField val controller: Controller?,
    @JvmField val activity: CardMainActivity,
    layoutId: Int,
    padding: Int
) : RelativeGuide(layoutId, Gravity.TOP, padding) {

    override fun offsetMargin(margin: RelativeGuide.MarginInfo?, viewGroup: ViewGroup?, view: View?) {
        if (margin != null) {
            // The computed gravity is replaced by a fixed value while the margins are left as
            // computed, so placement does not depend on the target's size.
            margin.gravity = 81
        }
    }

    override fun onLayoutInflated(view: View?, currentController: Controller?) {
        val previous = controller
        // A null field means there is nothing to remove, and the layout is still filled in.
        if (previous != null) {
            previous.remove()
        }
        if (view != null) {
            val cardMainActivity = activity
            val binding = LayoutCardGuideBinding.bind(view)
            binding.ivArrowTop.setVisibility(View.GONE)
            binding.ivArrowBottom.setVisibility(View.VISIBLE)
            binding.tvTitle.setText(cardMainActivity.getString(R.string.card_transactions))
            binding.tvContent.setText(cardMainActivity.getString(R.string.click_here_to_transaction_details))
            binding.tvStep.setText("4/4")
            binding.tvNext.setText(cardMainActivity.getString(R.string.done))
            // The handler gets the controller passed to onLayoutInflated, not the field, which was
            // already removed above.
            binding.tvNext.setOnClickListener { clickedView -> onDoneClicked(currentController, cardMainActivity, clickedView) }
        }
    }

    companion object {
        fun onDoneClicked(controller: Controller?, activity: CardMainActivity, view: View?) {
            // Written first, so the stored progress is 4 even if a later step in this handler
            // throws.
            SpManager.setScopedInt("card_main_guide_num", 4)
            if (controller != null) {
                controller.remove()
            }
            // Hides the page-level mask as well as the guide overlay, so nothing of the guide is
            // left on screen after Done.
            activity.binding.guideMaskView.setVisibility(View.GONE)
            CardMainActivity.requestTouchIdInfoOnLoad(activity)
            CardMainActivity.onNewUserGuideDismissed(activity)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
