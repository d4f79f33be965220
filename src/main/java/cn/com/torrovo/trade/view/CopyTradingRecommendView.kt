/*
 * Shows a horizontal list of most-copied strategies with a header and a trailing footer. Tapping
 * an item opens that strategy's detail screen and logs a click. Tapping the header or the footer
 * posts a sticky event, after a delay, asking the main screen to show the community signals item.
 * setData hides the whole view when the list is null or empty.
 */
package cn.com.torrovo.trade.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.data.discover.StrategyMostCopied
import cn.com.torrovo.page.StickyEvent
import cn.com.torrovo.signals.stsignal.activity.StStrategyDetailsActivityMain
import org.json.JSONObject
import unnamed.CopyTradingRecommendAdapter
import unnamed.CopyTradingFooterBinding
import unnamed.CopyTradingRecommendBinding
import org.greenrobot.eventbus.EventBus
import unnamed.SensorsTracker
import unnamed.findActivity
import unnamed.runOnMainDelayed
import unnamed.setOnItemClick

class CopyTradingRecommendView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val binding = CopyTradingRecommendBinding.inflate(LayoutInflater.from(context), this)
    /**
     * The footer is inflated against the RecyclerView for layout params but not attached, then
     * added to the adapter as a horizontal footer.
     */
    private val mFooter by lazy { CopyTradingFooterBinding.inflate(LayoutInflater.from(context), binding.recyclerView, false) }
    private val mAdapter by lazy {
        CopyTradingRecommendAdapter().apply {
            addFooter(mFooter.root, orientation = LinearLayout.HORIZONTAL)
            // Each tap opens the detail screen for the strategy at the tapped adapter position.
            setOnItemClick { _, _, position ->
                openStrategyDetail(-1, getItem(position), position)
            }
        }
    }
    private val mActivity by lazy { findActivity() }

    init {
        binding.headerView.setOnClickListener {
            trackCondition("strategy_default")
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = mAdapter
        mFooter.root.setOnClickListener {
            trackCondition("strategy_default")
        }
    }

    /**
     * Empty or null input hides the view without touching the adapter, so the earlier rows stay in
     * place for the next non-empty call.
     */
    fun setData(dataList: MutableList<StrategyMostCopied>?) {
        if (dataList.isNullOrEmpty()) {
            isVisible = false
        } else {
            mAdapter.setData(dataList)
            isVisible = true
        }
    }

    fun trackCondition(condition: String) {
        // The post is delayed onto the main thread, and the condition string becomes the event's
        // source value.
        runOnMainDelayed { postShowSignalsEvent(condition) }
    }

    private fun postShowSignalsEvent(source: String) {
        // Because the event is sticky, a subscriber that registers after the post still receives
        // it.
        EventBus.getDefault().postSticky(StickyEvent("main_show_signals_item_community", source))
    }

    fun openStrategyDetail(position: Int, strategy: StrategyMostCopied?, positionInAdapter: Int) {
        // A null strategy passes a null ID to both the detail screen and the tracking properties.
        StStrategyDetailsActivityMain.startActivity(mActivity, strategy?.strategyId)
        SensorsTracker.track("App_home_copytrading_click", JSONObject().apply {
            put("strategy_id", strategy?.strategyId)
        })
    }

}
