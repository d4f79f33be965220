/*
 * Shows symbol categories as tabbed pages of symbol lists, with a sort control, inside a symbol
 * search dialog. Category data is requested on each resume and when a certain EventBus message
 * arrives. The view model's category map is collected while the fragment is started, and each map
 * rebuilds the titles, one list page per category, the pager and the tabs. The dialog view model
 * comes from setDialogViewModel and holds the sort mode, opens search and receives the pager's
 * scrolling state.
 */
package cn.com.torrovo.trade.fragment.search

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.trade.bean.SymbolItemBean
import cn.com.torrovo.trade.viewmodel.SSCategoryViewModel
import cn.com.torrovo.trade.viewmodel.SymbolSearchDialogViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClickHelper
import unnamed.FragmentSsCategoryBinding
import unnamed.IndicatorStyle
import unnamed.LocaleManager
import unnamed.SortDialogHelper
import unnamed.SortHelper
import unnamed.SortHelperListener
import unnamed.DialogUiState
import unnamed.ThemeUtils
import unnamed.addOnScrollingListener
import unnamed.TabHelper
import unnamed.initFragmentAdapter

class SSCategoryFragment : BaseMvvmBindingFragment<FragmentSsCategoryBinding>() {
    /**
     * Set from outside through setDialogViewModel. The search and sort actions do nothing while it
     * is null, but bindCategoryMap requires it to be non-null.
     */
    private var dialogViewModel: SymbolSearchDialogViewModel? = null
    private lateinit var categoryViewModel: SSCategoryViewModel
    private val categoryTitles = mutableListOf<String>()
    private val symbolListFragments = mutableListOf<SSCategorySymbolListFragment>()
    /**
     * Created on first use, which is the getSortHelper call in onCreate.
     */
    private val sortHelperLazy = lazy { SortHelper(this) }

    companion object {
        fun createInstance() = SSCategoryFragment()
    }

    override fun initView() {
        binding.searchBar.setOnClickListener {
            dialogViewModel?.setDialogUiState(DialogUiState.ShowSearch)
        }
        initSortState()
    }

    override fun initData() {
        lifecycleScope.launch {
            // Collection pauses below STARTED and resumes on restart, so each map emitted while
            // visible rebuilds the pages.
            categoryViewModel.categoryMap.flowWithLifecycle(
                lifecycle,
                Lifecycle.State.STARTED
            ).collectLatest {
                bindCategoryMap(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard keeps a second onCreate from registering this fragment twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        categoryViewModel = ViewModelProvider(this).get(SSCategoryViewModel::class.java)
        // Set right after the view model is obtained, before onResume or an event calls
        // getCategoryData.
        categoryViewModel.context = requireActivity()
        bindSortHelper()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Forward visibility changes to the child pages as pause/resume
        val fragments = childFragmentManager.fragments
        // Hiding and showing a fragment does not run its children's lifecycle, so each child page
        // gets onPause or onResume here.
        fragments.forEach {
            if (hidden) {
                it.onPause()
            } else {
                it.onResume()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // Only this exact string reloads the categories; any other String event is ignored.
        if (msg == "change_product_optional_product_list_update") {
            categoryViewModel.getCategoryData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so the pages reflect changes made while away.
        categoryViewModel.getCategoryData()
    }

    fun setDialogViewModel(viewModel: SymbolSearchDialogViewModel?) {
        dialogViewModel = viewModel
    }

    fun initSortState() {
        binding.tvSort.text = requireActivity().getString(R.string.last_price_change)
        // Taps within 500 ms of the last handled one are ignored.
        ClickHelper.clickNoRepeat(binding.tvSort, 500L) {
            // With no dialog view model, the dialog opens in mode 0 (not sorted). A chosen mode is
            // saved, shown on the icon and then applied to the list.
            SortDialogHelper.showSortDialog(dialogViewModel?.sortModeCategorySymbolList ?: 0) {
                dialogViewModel?.sortModeCategorySymbolList = it
                updateSortIcon(it)
                dialogViewModel?.sortCategorySymbolList(it)
            }
        }
        // Shows the saved mode when the view is built, e.g. mode 2 gives the up arrow.
        updateSortIcon(dialogViewModel?.sortModeCategorySymbolList ?: 0)
    }

    private fun bindSortHelper() {
        getSortHelper().register(SortHelperListener(this))
    }

    private fun getSortHelper(): SortHelper {
        return sortHelperLazy.value
    }

    fun updateSortIcon(state: Int) {
        // 1: down, 2: up, otherwise: not sorted
        val imgResId = when (state) {
            1 -> ThemeUtils.getAttrResId(requireActivity(), R.attr.imgDownSort)
            2 -> ThemeUtils.getAttrResId(requireActivity(), R.attr.imgUpSort)
            else -> ThemeUtils.getAttrResId(requireActivity(), R.attr.imgNotSort)
        }
        val drawable = ContextCompat.getDrawable(requireActivity(), imgResId)
        // For Arabic the icon goes on the left side of the text, otherwise on the right.
        if (LocaleManager.isArabic()) {
            binding.tvSort.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            binding.tvSort.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    fun bindCategoryMap(categoryMap: Map<String, List<SymbolItemBean>>) {
        // Both lists are rebuilt together in map order, so title i always labels page i.
        categoryTitles.clear()
        symbolListFragments.clear()
        categoryMap.forEach { (category, symbols) ->
            categoryTitles.add(category)
            val symbolListFragment = SSCategorySymbolListFragment.newInstance(category).apply {
                // Throws if no non-null dialog view model was set before the first map arrives.
                setDialogViewModel(dialogViewModel!!)
                updateSymbolList(symbols)
            }
            symbolListFragments.add(symbolListFragment)
        }
        binding.viewPager.initFragmentAdapter(
            symbolListFragments,
            categoryTitles,
            childFragmentManager,
            requireActivity()
        )
        // Lets the dialog view model know whether the category pager is mid-scroll.
        binding.viewPager.addOnScrollingListener { status ->
            dialogViewModel?.isCategoryPagerScrolling = status
        }
        // The tabs use the same titles list as the pager, so tab and page positions match.
        TabHelper.bindTabLayout(
            binding.tabIndicator,
            binding.viewPager,
            categoryTitles,
            IndicatorStyle.LINE_INDICATOR
        )
    }
}
