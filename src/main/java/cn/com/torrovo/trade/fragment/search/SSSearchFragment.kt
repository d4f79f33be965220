/*
 * Runs a symbol search screen: typed text (debounced), the keyboard search action, the clear
 * button and an EventBus tag all call SSSearchViewModel.searchSymbol with the current UI state and
 * the text. Results come back through the searchResult flow and rebuild a ViewPager with one
 * SSSearchSymbolListFragment page and tab per result group. The searchUiState flow drives the
 * loading and empty views. Sort mode and pager-scrolling state live on a
 * SymbolSearchDialogViewModel passed in through setSymbolSearchDialogViewModel; while it is null
 * those updates are skipped and the sort mode reads as 0. searchViewModel is assigned in onCreate,
 * so code that reads it has to run after onCreate.
 */
package cn.com.torrovo.trade.fragment.search

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.history.ui.observeTextChanges
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.viewmodel.SSSearchViewModel
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import cn.com.torrovo.util.KeyboardUtil
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdapterListener
import unnamed.DialogUiState
import unnamed.EmptyViewBinding
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentSsSearchBinding
import unnamed.IndicatorStyle
import unnamed.LocaleManager
import unnamed.SearchUiState
import unnamed.SortModeDialog
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeUtils
import unnamed.WatchlistAdapter
import unnamed.addOnPageChangeListener
import unnamed.clickNoRepeat
import unnamed.TabHelper

class SSSearchFragment : BaseMvvmBindingFragment<FragmentSsSearchBinding>() {
    private var symbolSearchDialogViewModel: SymbolSearchDialogViewModel? = null
    /**
     * The adapter is built on first access, which happens in initBusEvents during onCreate.
     */
    private val adapterLazy: Lazy<WatchlistAdapter> = lazy { createAdapter() }
    private fun getAdapter(): WatchlistAdapter {
        return adapterLazy.value
    }

    private fun createAdapter(): WatchlistAdapter {
        return WatchlistAdapter(this)
    }

    private lateinit var searchViewModel: SSSearchViewModel

    /**
     * Holds the pager instance that already has a page-change listener. It is compared by identity
     * so that rebuilding the pages on every result adds only one listener per pager instance.
     */
    private var listenedPager: Any? = null

    private fun initBusEvents() {
        getAdapter().register(AdapterListener(this))
    }

    private fun updateSortIcon(sortMode: Int) {
        // Any mode other than 1 or 2, for example 0, keeps the unsorted icon.
        var sortIconAttr = R.attr.imgNotSort
        // Sort mode 1 shows the down arrow, sort mode 2 the up arrow
        when (sortMode) {
            1 -> sortIconAttr = R.attr.imgDownSort
            2 -> sortIconAttr = R.attr.imgUpSort
        }
        var beforeIcon = ContextCompat.getDrawable(
            requireActivity(),
            ThemeUtils.getAttrResId(requireActivity(), sortIconAttr)
        )
        // For Arabic the icon goes in the left drawable slot, otherwise in the right one.
        if (LocaleManager.isArabic()) {
            binding.tvSort.setCompoundDrawablesWithIntrinsicBounds(beforeIcon, null, null, null)
        } else {
            binding.tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, beforeIcon, null)
        }
    }

    /**
     * The mode is stored before sorting so the dialog opens with it preselected next time. With no
     * shared view model, only the icon changes.
     */
    private fun onSortModeSelected(mode: Int) {
        symbolSearchDialogViewModel?.sortModeSearchSymbolList = mode
        updateSortIcon(mode)
        symbolSearchDialogViewModel?.sortSearchSymbolList(mode)
    }

    private fun onSortClick(view: View?) {
        // The dialog opens on the stored mode, or 0 when no shared view model is set.
        SortModeDialog.show(
            symbolSearchDialogViewModel?.sortModeSearchSymbolList ?: 0)
        { mode ->
            onSortModeSelected(mode)
        }
    }

    private fun onPagerScrollChanged(scrolling: Boolean) {
        symbolSearchDialogViewModel?.isSearchPagerScrolling = scrolling
    }

    private fun onClearClick(view: View?) {
        // The search is requested right away with an empty query and the unchanged UI state.
        binding.etSearch.setText("")
        // Keep current mode and refresh the result
        searchViewModel.searchSymbol(searchViewModel.searchUiState.value, "")
    }

    private fun onBackClick(v: View?) {
        // Going back clears the query, hides the keyboard and switches the dialog to its category
        // state. The final call reports the click to analytics.
        binding.etSearch.setText("")
        KeyboardUtil.hideSoftInput(binding.etSearch)
        symbolSearchDialogViewModel?.setDialogUiState(DialogUiState.ShowCategory)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.closeButton.setOnClickListener { v -> onBackClick(v) }

        // collectLatest cancels a page rebuild that is still running when a newer result arrives.
        // flowWithLifecycle stops collecting while the fragment is below STARTED.
        lifecycleScope.launch {
            searchViewModel.searchResult
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collectLatest { event ->
                    updateSearchResult(event.input, event.searchMap)
                }
        }

        // Observe the UI state to drive empty/loading visibility
        lifecycleScope.launch {
            // Only Loading shows the spinner and only Empty shows the empty view. Idle and Success
            // hide both.
            searchViewModel.searchUiState
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collectLatest { state ->
                    when (state) {
                        SearchUiState.Idle -> {
                            binding.emptyViewStub.visibility = View.GONE
                            binding.loadingView.visibility = View.GONE
                        }
                        SearchUiState.Loading -> {
                            binding.emptyViewStub.visibility = View.GONE
                            binding.loadingView.visibility = View.VISIBLE
                        }
                        SearchUiState.Empty -> {
                            binding.emptyViewStub.visibility = View.VISIBLE
                            binding.loadingView.visibility = View.GONE
                        }
                        SearchUiState.Success -> {
                            binding.emptyViewStub.visibility = View.GONE
                            binding.loadingView.visibility = View.GONE
                        }
                    }
                }
        }
    }

    override fun initView() {
        initSearchInput()
        initSortView()
    }

    private fun initSearchInput() {
        // With a 300 ms debounce, typing "abc" quickly runs one search for "abc" 300 ms after the
        // last keystroke. The clear button is shown only while there is text.
        binding.etSearch.observeTextChanges()
            .debounce(300)
            .onEach { text ->
                binding.clearButton.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                searchViewModel.searchSymbol(searchViewModel.searchUiState.value, text)
            }
            .launchIn(lifecycleScope)
        //绑定view
        binding.emptyViewStub.setOnInflateListener { _, inflated ->
            val vEmptyBinding = EmptyViewBinding.bind(inflated)
            vEmptyBinding.emptyView.setHintMessage(requireActivity().getString(R.string.no_symbols))
        }
        binding.etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Returning true consumes the search action. Any other editor action returns false
                // and falls through to default handling.
                symbolSearchDialogViewModel?.hideSoftInput()
                //开始搜索
                searchViewModel.searchSymbol(
                    searchViewModel.searchUiState.value,
                    binding.etSearch.text.toString()
                )
                return@setOnEditorActionListener true
            }
            false
        }

        binding.etSearch.setHint(R.string.search_instruments)
        binding.clearButton.clickNoRepeat { v ->
            onClearClick(v)
        }
        KeyboardUtil.showSoftInput(binding.etSearch)
    }

    private fun initSortView() {
        binding.tvSort.text = requireActivity().getString(R.string.last_price_change)
        binding.tvSort.clickNoRepeat(500) { v ->
            onSortClick(v)
        }
        // The icon starts from the shared mode. If the view model has not been injected yet, this
        // shows the unsorted icon.
        updateSortIcon(symbolSearchDialogViewModel?.sortModeSearchSymbolList ?: 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isRegistered check prevents registering the same subscriber twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The view model is scoped to this fragment and given the activity as its context.
        searchViewModel = ViewModelProvider(this).get(SSSearchViewModel::class.java)
        searchViewModel.setContext(requireActivity())
        initBusEvents()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forward the visibility change to the child fragments
        for (fragment in childFragmentManager.fragments) {
            if (hidden) {
                fragment.onPause()
            } else {
                fragment.onResume()
            }
        }
        if (!hidden) {
            // Reset to idle and show the keyboard
            searchViewModel.setSearchUiState(SearchUiState.Idle)
            KeyboardUtil.showSoftInput(binding.etSearch)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        // Only this tag reruns the search with the current text. Every other string event is
        // ignored.
        if (tag == "change_product_optional_product_list_update") {
            searchViewModel.searchSymbol(searchViewModel.searchUiState.value, binding.etSearch.text.toString())
        }
    }

    private fun updateSearchResult(
        symbolInput: String,
        searchMap: LinkedHashMap<String, List<SymbolItemBean>>
    ) {
        // Keys become tabs in map insertion order. For example, a map with keys A and B yields two
        // pages titled A and B, in that order.
        val title: MutableList<String> = ArrayList<String>()
        val mFragments = ArrayList<SSSearchSymbolListFragment>()
        for ((key, value) in searchMap) {
            title.add(key)
            val fragment = SSSearchSymbolListFragment.Companion.newInstance(key)
            // Each page gets the shared view model and its list before the pager is set up.
            fragment.setSymbolSearchDialogViewModel(symbolSearchDialogViewModel)
            fragment.updateList(value)
            mFragments.add(fragment)
        }
        TabHelper.setupViewPager(
            binding.viewPager,
            mFragments, title,
            childFragmentManager, requireActivity()
        )
        if (listenedPager !== binding.viewPager) {
            listenedPager = binding.viewPager
            // The listener passes the scrolling flag on to the shared view model.
            binding.viewPager.addOnPageChangeListener { scrolling ->
                onPagerScrollChanged(scrolling)
            }
        }
        TabHelper.bindTabLayout(
            binding.tabLayout,
            binding.viewPager, title,
            IndicatorStyle.LINE_INDICATOR
        )
        // Scrolls the tab strip back to its start after the tabs are rebuilt.
        binding.tabLayout.scrollTo(0, 0)
    }

    /**
     * This has to be set for sorting and scroll tracking to take effect. Pages built before it is
     * set keep the old value.
     */
    fun setSymbolSearchDialogViewModel(viewModel: SymbolSearchDialogViewModel?) {
        symbolSearchDialogViewModel = viewModel
    }

    companion object {
        fun createInstance(): SSSearchFragment {
            return SSSearchFragment()
        }
    }
}
