/*
 * Shows one account summary (equity, free margin, credit, floating P&L, closed profit,
 * withdrawable) for the type given in its arguments, "Manual" or "Copy". Values come from a shared
 * account info object and are redrawn on first visibility, in initView, and on EventBus order
 * events. Subscriptions to EventBus and AccountSessionManager are set up in onRestoreData, toggled
 * for the session manager by the visibility hint, and both dropped in onDestroy. When amounts are
 * hidden, every field shows "...".
 */
package cn.com.torrovo.profile.stfund.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.init.StShareAccountInfoData
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.AppConfig
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusSubscriber
import unnamed.FragmentStAccountFundBinding
import unnamed.NumberFormatUtils
import unnamed.ShareMarketManager
import org.greenrobot.eventbus.Subscribe

class StAccountFundFragment : BaseMvvmBindingFragment<FragmentStAccountFundBinding>(),
    EventBusSubscriber {

    //账户信息
    val accountInfo: StShareAccountInfoData = ShareMarketManager.stAccountInfo
    /**
     * Stays empty until onRestoreData reads the arguments; any value other than "Manual" or "Copy"
     * leaves the labels and numbers unset.
     */
    private var accountType = "" //交易账户类型Manual/Copy
    override fun onFirstVisible() {
        // Hidden amounts return without writing anything here; the "..." text is written when
        // initView runs updateAccountValues.
        if (AppConfig.isAmountHidden()) {
            return
        }
        updateAccountValues()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        accountType = arguments?.getString("accountType") ?: ""
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Unregistering before registering leaves a single registration even when restore runs
        // more than once.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    override fun initView() {
        binding.tvCopyTag.text = getString(R.string.copy_trading)
        binding.tvCopyTag.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.shape_c007fff_r100)


        when (accountType) {
            "Manual" -> binding.tvAccountType.text = getString(R.string.manual_trading)
            "Copy" -> binding.tvAccountType.text = getString(R.string.copy_trading)
        }
        updateAccountValues()
    }

    private fun updateAccountValues() {
        if (AppConfig.isAmountHidden()) {
            binding.tvEquity.text = "..."
            binding.tvFreeMargin.text = "..."
            binding.tvCredit.text = "..."
            binding.tvFloatingPnl.text = "..."
            binding.tvClosedProfit.text = "..."
            binding.tvWithdrawable.text = "..."
            return
        }
        // Manual withdrawable is profit + closeProfit, for example -20.5 + 120 = 99.5. Copy free
        // margin is followEquity - followMarginUsed, for example 1000 - 250 = 750, and Copy
        // withdrawable is followFloatingPl + wholeHistoryProfit.
        when (accountType) {
            "Manual" -> {
                /**净值*/
                binding.tvEquity.text =
                    NumberFormatUtils.formatAmount(accountInfo.equity)
                /**剩余保证金*/
                binding.tvFreeMargin.text =
                    NumberFormatUtils.formatAmount(accountInfo.freeMargin)
                /**信用额度*/
                binding.tvCredit.text =
                    NumberFormatUtils.formatAmount(accountInfo.credit)
                /**浮动盈亏*/
                binding.tvFloatingPnl.text = NumberFormatUtils
                    .formatProfit(NumberFormatUtils.formatAmount(accountInfo.profit))
                /**累计盈利*/
                binding.tvClosedProfit.text = NumberFormatUtils
                    .formatAmount(accountInfo.closeProfit)
                /**可提金额*/
                binding.tvWithdrawable.text = NumberFormatUtils
                    .formatAmount(accountInfo.profit + accountInfo.closeProfit)
            }

            "Copy" -> {
                /**净值*/
                binding.tvEquity.text =
                    NumberFormatUtils.formatAmount(accountInfo.followEquity)
                /**剩余保证金*/
                binding.tvFreeMargin.text =
                    NumberFormatUtils.formatAmount(accountInfo.followEquity - accountInfo.followMarginUsed)
                /**信用额度*/
                binding.tvCredit.text =
                    NumberFormatUtils.formatAmount(
                        accountInfo.followCredit
                    )
                /**浮动盈亏*/
                binding.tvFloatingPnl.text = NumberFormatUtils
                    .formatProfit(NumberFormatUtils.formatAmount(accountInfo.followFloatingPl))
                /**累计盈利*/
                binding.tvClosedProfit.text = NumberFormatUtils
                    .formatAmount(accountInfo.wholeHistoryProfit)
                /**可提金额*/
                binding.tvWithdrawable.text = NumberFormatUtils
                    .formatAmount(accountInfo.followFloatingPl + accountInfo.wholeHistoryProfit)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountSessionManager.getInstance().unregister(this)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: String) {
        // Only these two order events trigger a redraw; every other string is ignored.
        when (event) {
            "data_success_order",
            "data_success_followers_order_st" -> {
                //直接使用新的账户数据更新UI
                updateAccountValues()
            }
        }
    }

    /**
     * A visible page keeps exactly one session-manager registration and a hidden page drops it,
     * while the EventBus subscription lasts until onDestroy.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 添加或移除观察者
        if (isVisibleToUser) {
            // Fragment 可见时先移除再添加观察者，避免重复
            AccountSessionManager.getInstance().unregister(this)
            AccountSessionManager.getInstance().register(this)
        } else {
            // Fragment 不可见时移除观察者
            AccountSessionManager.getInstance().unregister(this)
        }
    }

    companion object {
        /**
         * The "accountType" key must match the one onRestoreData reads.
         */
        fun newInstance(type: String): StAccountFundFragment {
            return StAccountFundFragment().apply {
                arguments = Bundle().apply { putString("accountType", type) }
            }
        }
    }
}
