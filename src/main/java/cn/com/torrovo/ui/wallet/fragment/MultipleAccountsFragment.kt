/*
 * Shows the wallet page of a user whose balance earns interest. It adds the account list and asset
 * list to their containers once, asks for the overview of all accounts and for the earn account's
 * data in the stored currency, and shows both totals while the view is at least started. Both
 * totals read the same balance-visible flag from the activity's WalletMainViewModel, so hiding
 * balances masks both at once. The page's WalletOverviewViewModel and MultipleAccountsViewModel
 * each feed one of the two texts.
 */
package cn.com.torrovo.ui.wallet.fragment

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.ui.wallet.vm.MultipleAccountsViewModel
import cn.com.torrovo.ui.wallet.vm.WalletMainViewModel
import cn.com.torrovo.ui.wallet.vm.WalletOverviewViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.FragmentMultipleAccountsBinding

/**
 * The wallet page of a user whose balance earns interest: the total of all accounts, the accounts
 * (WalletAccountListFragment), the earn account's total and the currencies held
 * (WalletAssetListFragment); both lists share this page's WalletOverviewViewModel.
 */
class MultipleAccountsFragment : BaseMvvmBindingFragment<FragmentMultipleAccountsBinding>() {

    companion object {
        fun newInstance() = MultipleAccountsFragment()
    }

    /**
     * Both of these are scoped to the activity, so other fragments of the activity see the same
     * currency, visibility flag and earn data.
     */
    private val mainViewModel by activityViewModels<WalletMainViewModel>()
    private val multipleAccountsViewModel by activityViewModels<MultipleAccountsViewModel>()
    /**
     * Scoped to this fragment, so this page's overview data lives as long as the fragment and not
     * the activity.
     */
    private val overviewViewModel by viewModels<WalletOverviewViewModel>()

    override fun initView() {
        // After a recreation the child fragment manager restores both lists itself, so adding them
        // again would stack duplicates. The check looks only at the account list container because
        // both lists are added in the same transaction.
        if (childFragmentManager.findFragmentById(binding.accountListContainer.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.accountListContainer.id, WalletAccountListFragment())
                .replace(binding.assetListContainer.id, WalletAssetListFragment())
                .commit()
        }
    }

    override fun initData() {
        // Both queries use the currency from the stored settings at the moment of the call.
        overviewViewModel.queryWalletHomeOverview(mainViewModel.currentCurrency)
        multipleAccountsViewModel.queryWalletHomeEarn(mainViewModel.currentCurrency)
    }

    override fun initListener() {
        // Mapped but not collected here; each combine below subscribes to it on its own.
        val isVisibleFlow = mainViewModel.uiState.map { it.isBalanceVisible }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return. The state
            // flows replay their latest value, so the texts are refreshed then.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // With totalFiatBalance "1,234.56" and USD this shows "1,234.56 USD", and
                    // "**** USD" while hidden. With no data yet it shows " USD".
                    combine(overviewViewModel.uiState.map { it.walletHomeData }, isVisibleFlow) { data, isVisible ->
                        if (isVisible) data?.totalFiatBalance.orEmpty() else WalletFundingFragment.HIDDEN_BALANCE
                    }.distinctUntilChanged().collect {
                        binding.tvTotalBalance.text = "$it ${mainViewModel.currentCurrency.fiatCurrency}"
                    }
                }
                launch {
                    // The earn data is activity-scoped, so a value from an earlier visit shows
                    // until the new answer replaces it.
                    combine(multipleAccountsViewModel.earnData, isVisibleFlow) { earn, isVisible ->
                        if (isVisible) earn?.totalFiatBalance.orEmpty() else WalletFundingFragment.HIDDEN_BALANCE
                    }.distinctUntilChanged().collect {
                        binding.tvEarnBalance.text = "$it ${mainViewModel.currentCurrency.fiatCurrency}"
                    }
                }
            }
        }
    }
}
