/*
 * Hosts the wallet home screen and picks which content fragment fills its single container from
 * view-model state. Startup turns loading on and requests the account flags. The flag result
 * either shows the unactivated page or loads wallet data and asks whether the earn overview is
 * shown. That answer installs the multi-account overview or the funding page. Tab id 2, from the
 * launching intent or later updates, swaps the overview for the funding page on the back stack,
 * and emptying the back stack resets the tab to 1.
 */
package cn.com.torrovo.ui.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.ui.wallet.fragment.MultipleAccountsFragment
import cn.com.torrovo.ui.wallet.fragment.WalletFundingFragment
import cn.com.torrovo.ui.wallet.fragment.WalletUnactivatedFragment
import cn.com.torrovo.ui.wallet.vm.WalletMainViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.ActivityWalletMainBinding
import unnamed.LogUtil

class WalletMainActivity : BaseMvvmActivity<ActivityWalletMainBinding, WalletMainViewModel>() {

    companion object {
        /**
         * Tab id 1 is the default; passing 2 makes the funding page appear instead of the overview
         * once the earn answer arrives.
         */
        fun start(context: Context, defaultTabId: Int = 1) {
            val intent = Intent(context, WalletMainActivity::class.java).apply {
                putExtra("key_default_tab_id", defaultTabId)
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {}

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Applies the launching intent's tab before the collectors start, so the first earn result
        // already sees the requested tab.
        updateTabFromIntent(intent)
    }

    override fun initData2() {
        // Loading stays on until the flag or earn collector clears it, whichever branch is taken.
        viewModel.updateLoadingState(true)
        viewModel.getTradingOrWalletAccountFlag()
    }

    override fun onAfterInit() {
        supportFragmentManager.addOnBackStackChangedListener {
            // Resetting to 1 after the funding page is popped lets a later change back to 2 pass
            // distinctUntilChanged and open the page again.
            if (supportFragmentManager.backStackEntryCount == 0) viewModel.updateCurrentTabId(1)
        }
        binding.titleBar.setBackClickListener {
            finish()
        }
    }

    override fun onInitListener() {
        lifecycleScope.launch {
            // All four collectors are cancelled on stop and relaunched on each start.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 账户是否开通了交易账户或钱包
                launch { collectAccountFlagChanges() }
                // 钱包是否开通了余额生息
                launch { collectOverviewEarnChanges() }
                // 页面loading状态
                launch { collectLoadingState() }
                // 所选的账户页
                launch { collectTabChanges() }
            }
        }
    }

    /**
     * 账户是否开通了交易账户或钱包
     */
    private suspend fun collectAccountFlagChanges() {
        viewModel.walletAccountFlagChangeEvent.collect {
            val openWalletAccountFlag = viewModel.uiState.value.accountFlagData?.openWalletAccountFlag
            LogUtil.d("tag_wallet_main", "openWalletAccountFlag=$openWalletAccountFlag")
            // A missing flag leaves loading on and the container unchanged.
            if (openWalletAccountFlag == null) return@collect

            if (openWalletAccountFlag) {
                viewModel.queryOverviewEarnShowing()
                viewModel.loadFiatCurrencyData()
                viewModel.loadCryptoCurrencyData()
            } else {
                viewModel.updateLoadingState(false)
                // Replacing without the back stack makes this the root page; it receives the
                // trading-account flag, which may be null.
                replaceContentFragment(WalletUnactivatedFragment.newInstance(
                    viewModel.uiState.value.accountFlagData?.openTradingAccountFlag
                ))
            }
        }
    }

    /**
     * 钱包是否开通了余额生息
     */
    private suspend fun collectOverviewEarnChanges() {
        viewModel.showOverviewEarnChangeEvent.collect {
            val showOverviewEarn = viewModel.uiState.value.showOverviewEarn
            LogUtil.d("tag_wallet_main", "showOverviewEarn=$showOverviewEarn")
            if (showOverviewEarn == null) return@collect

            viewModel.updateLoadingState(false)

            // For example, showOverviewEarn true with tab 1 gives the overview, while true with
            // tab 2 or any false value gives the funding page directly.
            val fragment = if (showOverviewEarn && viewModel.uiState.value.currentTabId != 2) {
                MultipleAccountsFragment.newInstance()
            } else {
                WalletFundingFragment()
            }
            replaceContentFragment(fragment)
            viewModel.queryWalletHomeCardInfo()
        }
    }

    /**
     * 页面loading状态
     */
    private suspend fun collectLoadingState() {
        viewModel.uiState.map {
            it.isLoading
        }.distinctUntilChanged().collect {
            LogUtil.d("tag_wallet_main", "isLoading=$it")
            if (it) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    /**
     * 所选的账户页: tab 2 (the funding account, chosen in the accounts list or by the launching
     * intent) shows the funding page over the overview, until back; the app holds no earn page
     * (tab 3), which stays on the overview.
     */
    private suspend fun collectTabChanges() {
        viewModel.uiState.map { it.currentTabId }.distinctUntilChanged().collect { tabId ->
            val container = binding.fragmentContainer.id
            // The swap happens only over the overview; a tab of 2 set before the overview exists
            // is handled by the earn collector instead.
            if (tabId == 2 && supportFragmentManager.findFragmentById(container) is MultipleAccountsFragment) {
                // Adding to the back stack makes back return to the overview, which fires the
                // listener that resets the tab.
                supportFragmentManager.beginTransaction().replace(container, WalletFundingFragment()).addToBackStack(null).commit()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        updateTabFromIntent(intent)
    }

    private fun updateTabFromIntent(intent: Intent?) {
        intent ?: return
        // A missing extra falls back to tab 1.
        val defaultTabId = intent.getIntExtra("key_default_tab_id", 1)
        viewModel.updateCurrentTabId(defaultTabId)
    }

    private fun replaceContentFragment(fragment: Fragment) {
        // No back-stack entry is added, so these pages are the base that back cannot pop.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, fragment)
            .commit()
    }

}
