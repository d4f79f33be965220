/*
 * Shows the trade settings screen with switches for order confirmation, fast close and fast
 * stop-copy, a leverage row and an info dialog. initView seeds each switch's LiveData from the
 * stored session value. The observers from onInitListener copy every LiveData change into its
 * switch, and the switches' loading listeners in onAfterInit pass the current value to the view
 * model's setter. The leverage row shows either formatted equity or a 1:N ratio, and it opens a
 * leverage screen chosen by account type.
 */
package cn.com.torrovo.trade.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.page.user.leverage.LeverageActivity
import cn.com.torrovo.page.user.leverage.st.StLeverageActivity
import cn.com.torrovo.trade.model.TradeSettingViewModel
import cn.com.torrovo.widget.dialog.BottomContentDialog
import unnamed.ActivityTradeSettingBinding
import unnamed.LevelRangeFormatter
import unnamed.ShareMarketManager
import unnamed.ToastUtils
import unnamed.UserSession

class TradeSettingActivity : BaseMvvmActivity<ActivityTradeSettingBinding, TradeSettingViewModel>() {

    override fun onAfterInit() {
        super.onAfterInit()
        binding.run {
            // Each listener passes the switch's current LiveData value to the matching view model
            // setter, with null counted as false.
            sbOrderConfirm.setOnLoadingListener {
                viewModel.setOrderConfirmation(viewModel.orderConfirmLiveData.value == true)
            }
            sbFastClose.setOnLoadingListener {
                viewModel.setFastClose(viewModel.fastCloseLiveData.value == true)
            }
            sbFastStopCopy.setOnLoadingListener {
                viewModel.setFastStopCopy(viewModel.fastStopCopyLiveData.value == true)
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        viewModel.apply {
            // Switches only mirror LiveData here, and initView supplies the starting values, so
            // any later value the view model posts also reaches the switch.
            orderConfirmLiveData.observe(this@TradeSettingActivity, Observer {
                binding.sbOrderConfirm.setSwitchState(it, false)
            })
            fastCloseLiveData.observe(this@TradeSettingActivity, Observer {
                binding.sbFastClose.setSwitchState(it, false)
            })
            fastStopCopyLiveData.observe(this@TradeSettingActivity, Observer {
                binding.sbFastStopCopy.setSwitchState(it, false)
            })
        }
    }

    override fun initView() {
        // Pull to refresh reloads nothing and only ends the refresh, and load-more is turned off.
        binding.refreshLayout.apply {
            this.setEnableLoadMore(false)
            this.setOnRefreshListener {
                binding.refreshLayout.finishRefresh(100)
            }
        }

        viewModel.apply {
            // A stored "1" turns the switch off, and any other value, null included, turns it on,
            // because TextUtils.equals is false when one side is null.
            orderConfirmLiveData.value = !TextUtils.equals("1", UserSession.getOrderConfirmation())
            fastCloseLiveData.value = !TextUtils.equals("1", UserSession.getFastCloseState())
            // The fast stop-copy row is shown only for St accounts, though its LiveData is seeded
            // for every account.
            binding.layoutFastStopCopy.visibility = if (UserSession.isStAccount()) View.VISIBLE else View.GONE
            fastStopCopyLiveData.value =
                !TextUtils.equals("1", UserSession.getFastCloseCopyOrder())
        }

        // No-leverage accounts show formatted equity, and others show the cached leverage, so a
        // stored "500" gives "1:500".
        binding.tvLeverage.text = if (UserSession.isNoLeverageAccount()) {
            formatEquity()
        } else {
            "1:${spValue}"
        }

        binding.ivLeverageArrow.visibility = if (UserSession.isNoLeverageAccount()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.layoutLeverage.setOnClickListener {
            // Standard is checked before St, so it wins if both hold. Both screens get the same
            // account number and server keys, and a tap on a no-leverage account does nothing.
            if (!UserSession.isNoLeverageAccount()) {
                if (UserSession.isStandardAccount()) {
                    val b = Bundle()
                    b.putString("accountCd", UserSession.getAccountNo())
                    b.putString("accountServer", UserSession.getAccountServer())
                    startActivityDelayed(LeverageActivity::class.java, b)
                } else if (UserSession.isStAccount()) {
                    val b = Bundle()
                    b.putString("accountCd", UserSession.getAccountNo())
                    b.putString("accountServer", UserSession.getAccountServer())
                    startActivityDelayed(StLeverageActivity::class.java, b)
                } else {
                    ToastUtils.showToast(getString(R.string.this_function_is_accounts))
                }
            }
        }

        binding.ivOrderConfirmInfo.setOnClickListener {
            showConfirmationDialog()
        }
    }

    fun formatEquity(): String {
        // The equity is turned into its string form before LevelRangeFormatter formats it.
        var equity = ShareMarketManager.getAccountInfo().equity.toString()
        return LevelRangeFormatter.format(equity)

    }

    /**
     * It is read once on first access, so a leverage changed while this screen stays open is not
     * shown here.
     */
    private val spValue: String by lazy {
        SpManager.getLeverage()
    }

    fun showConfirmationDialog() {
        // No-leverage accounts see only the first paragraph, and other accounts also get the
        // one-tap note after a blank line.
        val content = if (UserSession.isNoLeverageAccount()) {
            getString(R.string.if_this_function_confirmation_trading_operation)
        } else {
            getString(R.string.if_this_function_confirmation_trading_operation) + "\n\n" +
                    getString(R.string.note_if_the_one_tap_second_confirmation)
        }

        BottomContentDialog.BottomContentDialogBuilder(this)
            .setTitle(getString(R.string.trade_confirmation))
            .setContent(content)
            .build()
            .show()
    }

    companion object
}
