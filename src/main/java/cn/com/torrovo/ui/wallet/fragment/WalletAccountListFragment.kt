/*
 * Shows the wallet's accounts in a RecyclerView and refills it from two view models: balance
 * visibility from the activity-scoped main view model, and wallet home data from the parent
 * fragment's overview view model. While the view is resumed, two collectors run. Each reacts only
 * to changes in its own field and reads the other model's current value, and both end in
 * refreshAccountList. Tapping an account turns its account type into a tab id on the main view
 * model.
 */
package cn.com.torrovo.ui.wallet.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.wallet.WalletHomeData
import cn.com.torrovo.ui.wallet.vm.MultipleAccountsViewModel
import cn.com.torrovo.ui.wallet.vm.WalletMainViewModel
import cn.com.torrovo.ui.wallet.vm.WalletOverviewViewModel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import unnamed.AccountAdapter
import unnamed.BaseListAdapter
import unnamed.FragmentWalletAccountListBinding
import unnamed.onItemClick

class WalletAccountListFragment : BaseMvvmBindingFragment<FragmentWalletAccountListBinding>() {

    private val mainViewModel by activityViewModels<WalletMainViewModel>()
    private val multipleAccountsViewModel by activityViewModels<MultipleAccountsViewModel>()
    /**
     * Owned by the parent fragment, so this list shares the parent's overview state;
     * requireParentFragment throws if this fragment is not nested.
     */
    private val overviewViewModel by viewModels<WalletOverviewViewModel>(
        ownerProducer = { requireParentFragment() },
    )
    private val accountAdapter by lazy { createAccountAdapter() }

    override fun initListener() {
        super.initListener()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED and restarts on each resume, so both
            // flows re-emit their current values and the list is rebuilt.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch { collectOverviewUiStateFlow() }
                launch { collectMainUiStateFlow() }
            }
        }
    }

    override fun initView() {
        binding.recyclerView.adapter = accountAdapter
        accountAdapter.onItemClick { adapter, view, position ->
            onAccountItemClick(adapter, view, position)
        }
    }

    private fun createAccountAdapter(): AccountAdapter {
        return AccountAdapter()
    }

    private fun onAccountItemClick(adapter: BaseListAdapter<*>, view: View, position: Int) {
        // A position outside the data or a null account type does nothing; type 1 selects tab 2,
        // type 2 selects tab 3, and other types are ignored.
        accountAdapter.data.getOrNull(position)?.accountType?.let { accountType ->
            when (accountType) {
                1 -> mainViewModel.updateCurrentTabId(2)
                2 -> mainViewModel.updateCurrentTabId(3)
            }
        }
    }

    private suspend fun collectMainUiStateFlow() {
        mainViewModel.uiState.map { it.isBalanceVisible }
            .distinctUntilChanged()
            .collect {
                refreshAccountList(it, overviewViewModel.uiState.value.walletHomeData)
            }
    }

    private suspend fun collectOverviewUiStateFlow() {
        overviewViewModel.uiState.map { it.walletHomeData }.distinctUntilChanged().collect { walletHomeData ->
            refreshAccountList(mainViewModel.uiState.value.isBalanceVisible, walletHomeData)
        }
    }

    private fun refreshAccountList(
        isBalanceVisible: Boolean,
        walletHomeData: WalletHomeData?,
    ) {
        accountAdapter.setBalanceVisible(isBalanceVisible)
        accountAdapter.setFiatCurrency(mainViewModel.currentCurrency.fiatCurrency)
        if (!isBalanceVisible && accountAdapter.itemCount != 0) {
            accountAdapter.clearData()
        } else {
            val accountAssetList = walletHomeData?.accountAssetRes
            // A null asset list leaves the items already shown in place.
            if (accountAssetList != null) {
                accountAdapter.setData(accountAssetList)
            }
        }
    }
}
