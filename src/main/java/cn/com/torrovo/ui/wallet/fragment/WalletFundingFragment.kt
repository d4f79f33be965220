/*
 * Shows the wallet page of a user whose balance earns no interest. It adds the asset list once,
 * asks for the funding account's balances in the stored currency, and while the view is started
 * writes that account's total to the title. While balances are hidden it writes the mask instead.
 * The total comes from the data field that queryHomeFunding fills.
 */
package cn.com.torrovo.ui.wallet.fragment

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.ui.wallet.vm.WalletMainViewModel
import cn.com.torrovo.ui.wallet.vm.WalletOverviewViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.FragmentWalletFundingBinding

/**
 * The wallet page of a user whose balance earns no interest: the funding account's total and its
 * currencies (WalletAssetListFragment, which shares this page's WalletOverviewViewModel).
 */
class WalletFundingFragment : BaseMvvmBindingFragment<FragmentWalletFundingBinding>() {

    /**
     * Activity-scoped, for the stored currency and the balance-visible flag.
     */
    private val mainViewModel by activityViewModels<WalletMainViewModel>()
    private val overviewViewModel by viewModels<WalletOverviewViewModel>()

    override fun initView() {
        // Restored child fragments survive a recreation, so the list is added only when the
        // container is still empty.
        if (childFragmentManager.findFragmentById(binding.assetListContainer.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(binding.assetListContainer.id, WalletAssetListFragment())
                .commit()
        }
    }

    override fun initData() {
        overviewViewModel.queryHomeFunding(mainViewModel.currentCurrency)
    }

    override fun initListener() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Emits again when either the funding data or the visibility flag changes. A null
                // total shows as an empty amount before the currency code.
                combine(
                    overviewViewModel.uiState.map { it.data },
                    mainViewModel.uiState.map { it.isBalanceVisible },
                ) { data, isVisible -> if (isVisible) data?.totalFiatBalance.orEmpty() else HIDDEN_BALANCE }
                    .distinctUntilChanged()
                    .collect { binding.tvTotalBalance.text = "$it ${mainViewModel.currentCurrency.fiatCurrency}" }
            }
        }
    }

    /**
     * MultipleAccountsFragment uses the same mask.
     */
    companion object {
        /** A balance shown while balances are hidden. */
        const val HIDDEN_BALANCE = "****"
    }
}
