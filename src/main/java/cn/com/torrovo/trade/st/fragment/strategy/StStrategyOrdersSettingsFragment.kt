/*
 * Shows the copy settings of a strategy subscription, taken from the activity-scoped view model's
 * copy-settings LiveData. initView renders whatever value is already held, even null. The observer
 * then re-renders on every change. This fragment makes no request on its own start; data is
 * fetched by pull-to-refresh or by a caller using refreshCopySettings. A response message equal to
 * the settings string ends the refresh spinner.
 */
package cn.com.torrovo.trade.st.fragment.strategy

import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.strategy.StStrategyCopySettingsData
import cn.com.torrovo.trade.st.model.StStrategyOrdersViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StSettingsFragmentBinding
import unnamed.percent

/**
 * 策略订单-复制设置
 */
class StStrategyOrdersSettingsFragment : BaseMvvmBindingFragment<StSettingsFragmentBinding>() {

    private val viewModel: StStrategyOrdersViewModel by activityViewModels()

    override fun initView() {
        // The value may still be null here. bindCopySettings accepts null and shows empty or
        // default texts.
        bindCopySettings(viewModel.stStrategyCopySettingsLiveData.value)
    }

    override fun initListener() {
        super.initListener()
        // 监听: 网络响应结果
        viewModel.responseLiveData.observe(this) { message ->
            handleResponseMessage(message)
        }
        // 监听: 复制设置数据变化
        viewModel.stStrategyCopySettingsLiveData.observe(this) { settings ->
            bindCopySettings(settings)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // 下拉刷新: 刷新复制设置数据
        binding.refreshLayout.setOnRefreshListener {
            requestCopySettings(it)
        }
    }

    /**
     * 回调: 收到对应请求结果后结束刷新
     */
    private fun handleResponseMessage(message: String) {
        // Only the message matching the localized settings string stops this page's refresh, since
        // sibling pages share responseLiveData.
        if (message == getString(R.string.settings)) {
            binding.refreshLayout.finishRefresh(100)
        }
    }

    /**
     * 绑定复制设置数据到页面视图
     */
    private fun bindCopySettings(settings: StStrategyCopySettingsData?) {
        // A null settings object or an unrecognised mode leaves the mode text empty.
        binding.tvCopyMode.text = when (settings?.copyMode) {
            "FORMULA" -> getString(R.string.equivalent_used_margin) // 按保证金
            "FIXED_MAGNIFICATION" -> getString(R.string.fixed_multiples) // 跟随倍率
            "FIXED_VOLUME" -> getString(R.string.fixed_lots) // 固定跟单手数
            else -> ""
        }
        // Margin-based FORMULA mode has no per-order figure, so both the value row's label and its
        // value are hidden.
        val isEquivalentMode = "FORMULA" == settings?.copyMode
        if (isEquivalentMode) {
            binding.tvCopyModeValueLabel.visibility = View.GONE
            binding.tvCopyModeValue.visibility = View.GONE
        } else {
            binding.tvCopyModeValueLabel.visibility = View.VISIBLE
            binding.tvCopyModeValue.visibility = View.VISIBLE
        }
        // Only FIXED_VOLUME gets the lots label. Every other mode gets the multiple label, which
        // for FORMULA stays hidden.
        binding.tvCopyModeValueLabel.text = getString(
            if ("FIXED_VOLUME" == settings?.copyMode) R.string.lots_per_order
            else R.string.lots_multiple_per_order
        )
        // FIXED_VOLUME with value "0.5" shows "0.5 " plus the localized lots word.
        // FIXED_MAGNIFICATION with "2" shows "2 X".
        binding.tvCopyModeValue.text = (settings?.copyModeValue ?: "") + " " + (if ("FIXED_VOLUME" == settings?.copyMode) getString(
            R.string.lots
        ) else "X")
        // A missing stop loss is shown as "0" formatted with a percent sign. A missing take profit
        // instead shows the not-set text.
        binding.tvStopLoss.text = (settings?.stopLossPercentage ?: "0")
            .percent(0) + "%"
        binding.tvTakeProfit.text = settings?.takeProfitPercentage?.percent(0)?.plus("%")
            ?: getString(R.string.not_set)
        // Null settings or a null flag both show no. Only an explicit true shows yes.
        binding.tvMinVolRoundup.text = getString(
            if (settings?.minVolRoundup == true) R.string.yes
            else R.string.no
        )
        binding.tvCopyExistingPositions.text = getString(
            if (settings?.copyExistingPositions == true) R.string.yes
            else R.string.no
        )
    }

    /**
     * 请求: 刷新策略复制设置数据
     */
    private fun requestCopySettings(event: RefreshLayout) {
        viewModel.stStrategyCopySettings()
    }

    /**
     * 供外部触发: 主动刷新复制设置数据
     */
    fun refreshCopySettings() {
        // Public entry point for a caller outside this fragment. It sends the same request as
        // pull-to-refresh, and the result arrives through the settings observer.
        viewModel.stStrategyCopySettings()
    }
}
