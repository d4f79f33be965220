/*
 * Shows one category of symbol search results, keyed by the group name passed to newInstance.
 * Results reach symbolList in two ways: through updateList from the owner, and through the view
 * model's symbolList flow, from which only this group's entry is taken. showList then hands the
 * adapter ShareProductCopier.copy of the list and shows the empty stub or the list. A tap selects
 * a tradable symbol in the search dialog and dismisses it. The star toggles the watchlist and
 * reports the new state to the dialog's view model, which setSymbolSearchDialogViewModel supplies.
 */
package cn.com.torrovo.trade.fragment.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.trade.bean.FollowProductData
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.viewmodel.SSSearchSymbolListViewModel
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.FragmentSymbolListBinding
import unnamed.ShareMarketManager
import unnamed.ShareProductCopier
import unnamed.SymbolSearchAdapter
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * One category page of the symbol search results. The list comes from updateList; a tap selects
 * the symbol in the search dialog, the star adds it to or removes it from the watchlist.
 */
class SSSearchSymbolListFragment : BaseMvvmBindingFragment<FragmentSymbolListBinding>() {

    private val searchListViewModel by viewModels<SSSearchSymbolListViewModel>()
    /**
     * While this is null, the ?. calls skip selection, dismissal and follow reporting, and only
     * the local steps run.
     */
    private var dialogViewModel: SymbolSearchDialogViewModel? = null
    private var adapter: SymbolSearchAdapter? = null
    private val symbolList = ArrayList<SymbolItemBean>()
    /**
     * Read from the arguments on first use and kept after that.
     */
    private val groupName: String by lazy { arguments?.getString(KEY_GROUP_NAME).orEmpty() }

    companion object {
        private const val KEY_GROUP_NAME = "SS_SEARCH_SYMBOL_GROUP_NAME"

        fun newInstance(groupName: String): SSSearchSymbolListFragment {
            return SSSearchSymbolListFragment().apply {
                arguments = Bundle().apply { putString(KEY_GROUP_NAME, groupName) }
            }
        }
    }

    fun setSymbolSearchDialogViewModel(viewModel: SymbolSearchDialogViewModel?) {
        dialogViewModel = viewModel
    }

    /** Replaces the results of this page; called before and after the view exists. */
    fun updateList(list: List<SymbolItemBean>) {
        symbolList.clear()
        symbolList.addAll(list)
        // Before the view exists the list is only stored, and initView shows it.
        if (view != null) showList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchListViewModel.context = requireActivity()
    }

    override fun initView() {
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(context)
        adapter = SymbolSearchAdapter()
        binding.recyclerView.adapter = adapter
        adapter?.setOnItemClick { _, data -> selectSymbol(data) }
        adapter?.setOnTradeClick { data -> toggleOptional(data) }
        showList()
    }

    override fun initListener() {
        super.initListener()
        lifecycleScope.launch {
            // Collected only while the fragment is at least STARTED. collectLatest drops a pending
            // update when a newer map arrives, and a map without this group's key leaves the list
            // as it is.
            searchListViewModel.symbolList.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collectLatest { data ->
                val list = data[groupName] ?: return@collectLatest
                symbolList.clear()
                symbolList.addAll(list)
                showList()
            }
        }
    }

    private fun showList() {
        adapter?.submitList(ShareProductCopier.copy(symbolList))
        // An empty result shows the stub and hides the list; any other result does the reverse.
        binding.emptyStub.visibility = if (symbolList.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (symbolList.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun toggleOptional(item: SymbolItemBean) {
        searchListViewModel.toggleOptional(groupName, item, symbolList)
        // Read after the view model's toggle, so it states whether the symbol is in tempList now,
        // and that true or false goes to followProduct.
        val isAdd = ShareMarketManager.tempList.any { it.symbol == item.product.symbol }
        dialogViewModel?.followProduct(FollowProductData(item.product.symbol, isAdd))
    }

    private fun selectSymbol(item: SymbolItemBean) {
        if (item.product.enable == "0") {
            ToastUtils.showToast(getString(R.string.this_symbol_is_untradable))
            return
        }
        // The match ignores case and requires enable "1" or "2". With no match the tap does
        // nothing, not even a search record, and the dialog stays open.
        val product = ShareMarketManager.productList.firstOrNull {
            it.symbol.equals(item.product.symbol, true) && (it.enable == "1" || it.enable == "2")
        } ?: return
        searchListViewModel.addSearchRecord(UserSession.getUserId(), item.product.symbol, item.product.symbol)
        dialogViewModel?.selectProduct(product)
        dialogViewModel?.dismissDialog()
    }
}
