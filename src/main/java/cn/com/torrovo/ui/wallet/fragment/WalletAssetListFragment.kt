/*
 * Shows the wallet's currency accounts in a list and opens a detail screen when a row is tapped.
 * While the view is resumed, two collectors watch the overview data and the activity-wide
 * balance-visibility flag. Each collector reads the other view model's current value, so a change
 * on either side redraws the list with both. The parent fragment must own the overview view model.
 */
package cn.com.torrovo.ui.wallet.fragment

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.wallet.CurrencyAccount
import cn.com.torrovo.data.wallet.WalletHomeData
import cn.com.torrovo.ui.wallet.WalletCurrencyDetailActivity
import cn.com.torrovo.ui.wallet.vm.WalletMainViewModel
import cn.com.torrovo.ui.wallet.vm.WalletOverviewViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.FragmentWalletAssetListBinding
import unnamed.WalletAssetAdapter
import unnamed.setNoRepeatItemClickListener

class WalletAssetListFragment : BaseMvvmBindingFragment<FragmentWalletAssetListBinding>() {

    private val mainViewModel: WalletMainViewModel by activityViewModels()

    // Shared with the parent fragment
    private val overviewViewModel: WalletOverviewViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Created on first use; initView attaches it and updateAssetList refills it.
     */
    val assetAdapter: WalletAssetAdapter by lazy { WalletAssetAdapter() }

    override fun initListener() {
        super.initListener()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED. Each resume starts new collections,
            // which deliver the current values again and refresh the list.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    overviewViewModel.uiState
                        .map { it.data }
                        .distinctUntilChanged()
                        .collect { data ->
                            updateAssetList(mainViewModel.uiState.value.isBalanceVisible, data)
                        }
                }
                launch {
                    mainViewModel.uiState
                        .map { it.isBalanceVisible }
                        .distinctUntilChanged()
                        .collect { isVisible ->
                            updateAssetList(isVisible, overviewViewModel.uiState.value.data)
                        }
                }
            }
        }
    }

    override fun initView() {
        binding.recyclerView.adapter = assetAdapter
        assetAdapter.setNoRepeatItemClickListener { _, _, position ->
            val account: CurrencyAccount = assetAdapter.data.getOrNull(position) ?: return@setNoRepeatItemClickListener
            WalletCurrencyDetailActivity.start(
                requireContext(),
                account,
                "Overview"
            )
        }
    }

    private fun updateAssetList(isBalanceVisible: Boolean, data: WalletHomeData?) {
        assetAdapter.setBalanceVisible(isBalanceVisible)
        assetAdapter.setFiatCurrency(mainViewModel.currentCurrency.fiatCurrency)
        // The first matching branch wins. With the balance hidden and 3 items shown, the list is
        // cleared. With the balance hidden and no items, the second branch fills the list from
        // data. Null data, or null currencyAccounts, leaves the list unchanged.
        when {
            !isBalanceVisible && assetAdapter.itemCount != 0 -> assetAdapter.clearAccounts()
            data != null -> data.currencyAccounts?.let { assetAdapter.setAccounts(it) }
        }
    }
}
