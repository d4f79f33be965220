/*
 * Shows the third guide step, for card management, above its target, with the bottom arrow shown
 * and the top one hidden. Inflating its layout removes the controller it was built with before the
 * step-3 texts are filled in. Next records 3 as the guide progress and asks the activity for the
 * transactions step with the current controller. It then reports the guide as dismissed.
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
 * 第 3 步：卡片管理
 */
class GuideStepThreeHelper(
    @JvmField val controller: Controller?,
    @JvmField val activity: CardMainActivity,
    layoutId: Int,
    padding: Int
) : RelativeGuide(layoutId, Gravity.TOP, padding) {

    override fun offsetMargin(margin: RelativeGuide.MarginInfo?, viewGroup: ViewGroup?, view: View?) {
        if (margin != null) {
            // A fixed gravity replaces the computed one, while the margins stay as computed.
            margin.gravity = 81
        }
    }

    override fun onLayoutInflated(view: View?, currentController: Controller?) {
        val previous = controller
        if (previous != null) {
            // A null field skips the removal, and the layout is still filled in.
            previous.remove()
        }
        if (view != null) {
            val cardMainActivity = activity
            val binding = LayoutCardGuideBinding.bind(view)
            binding.ivArrowTop.setVisibility(View.GONE)
            binding.ivArrowBottom.setVisibility(View.VISIBLE)
            binding.tvTitle.setText(cardMainActivity.getString(R.string.access_to_card_management))
            binding.tvContent.setText(cardMainActivity.getString(R.string.quick_access_to_rebates_here))
            binding.tvStep.setText("3/4")
            binding.tvNext.setText(cardMainActivity.getString(R.string.card_next))
            // Passes the controller from the inflation callback, so Next acts on the guide now
            // shown.
            binding.tvNext.setOnClickListener { clickedView -> onNextClicked(cardMainActivity, currentController, clickedView) }
        }
    }

    companion object {
        fun onNextClicked(activity: CardMainActivity, controller: Controller?, view: View?) {
            // Each Next writes the same key, so after this tap the stored value is 3.
            SpManager.setScopedInt("card_main_guide_num", 3)
            CardMainActivity.showTransactionsGuideOnLoad(activity, controller)
            CardMainActivity.onNewUserGuideDismissed(activity)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
