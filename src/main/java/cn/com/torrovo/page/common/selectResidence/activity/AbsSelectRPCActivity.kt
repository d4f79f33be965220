/*
 * Drives a residence picker that shows a grouped, letter-indexed list with a search box. States
 * from the view model's uiState steer the screen. EmptyState asks queryAddressApi to load data
 * using the subclass's getExtraParams and getSearchParams. QueryAddressShowPage builds the
 * expandable group list and the letter column. WordsFilterResult switches between that grouped
 * list and a flat result list. Each edit in the search field goes to handleSearch. The letter
 * column and the group list are kept in step in both directions, and isScrollLocked stops a scroll
 * callback from overriding a letter that was just tapped. Data events tagged SELECT_RESIDENCE or
 * SELECT_PROVINCE reach subclasses through onResidencesLoaded.
 */
package cn.com.torrovo.page.common.selectResidence.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.account.ResidenceObj
import cn.com.torrovo.page.common.selectResidence.viewmodel.ResidenceUiState
import cn.com.torrovo.page.common.selectResidence.viewmodel.SelectRPCViewModel
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import kotlinx.coroutines.launch
import unnamed.CountryAdapter
import unnamed.LetterAdapter
import unnamed.SearchResultAdapter
import unnamed.SelectType
import unnamed.ToastUtils
import unnamed.setEmptyView

abstract class AbsSelectRPCActivity<VB : ActivitySelectRpcBinding, VM : SelectRPCViewModel> : BaseMvvmActivity<VB, VM>() {

    /**
     * Binds the search views from the same root as binding, so it is usable only once binding
     * exists. The lazy delegate defers that binding to first use.
     */
    val searchBinding: SearchBinding by lazy {
        SearchBinding.bind(binding.root)
    }

    /**
     * These adapters stay null until the first QueryAddressShowPage and are replaced on each later
     * one, so the code that uses them goes through safe calls.
     */
    var groupAdapter: CountryAdapter? = null
        private set
    var letterAdapter: LetterAdapter? = null
        private set
    var recyclerAdapter: SearchResultAdapter? = null
        private set

    /**
     * Its type is passed to every adapter built here, and the whole value is passed to
     * queryAddressApi and handleSearch.
     */
    abstract fun getSearchParams(): SelectType

    //获取请求参数
    abstract fun getExtraParams(): HashMap<String, Any>

    /**
     * Empty by default. It receives the event's list, or an empty list when the event data is not
     * a List.
     */
    open fun onResidencesLoaded(dataList: List<*>) {}

    override fun initView() {
        // Runs when the stub is inflated, which happens the first time it is shown.
        binding.notFoundStub.setOnInflateListener { _, inflated ->
            LayoutNotFoundBinding.bind(inflated).notFoundView.setHintMessage(
                getString(R.string.not_found_desc1) + "\n" + getString(R.string.not_found_desc2)
            )
        }
        binding.resultList.layoutManager = WrapContentLinearLayoutManager(this)
        // Starts with no rows. Search results arrive later through setData in applyFilterState.
        recyclerAdapter = SearchResultAdapter(this, emptyList(), getSearchParams().type)
        binding.resultList.adapter = recyclerAdapter
        binding.resultList.setEmptyView(binding.notFoundStub)
        binding.letterList.layoutManager = WrapContentLinearLayoutManager(this)
        binding.letterList.itemAnimator = null
    }

    override fun onInitListener() {
        super.onInitListener()

        // Collection pauses while the activity is below STARTED and resumes when it returns, so
        // the state handling below runs again on resume.
        lifecycleScope.launch {
            viewModel.uiState
                .flowWithLifecycle(lifecycle)
                .collect { state ->
                    when (state) {
                        is ResidenceUiState.EmptyState -> {
                            //获取城市地区？
                            viewModel.queryAddressApi(getExtraParams(), getSearchParams())
                        }

                        is ResidenceUiState.Error -> {
                            ToastUtils.showToast(state.message)
                        }

                        is ResidenceUiState.WordsFilterResult -> {
                            // Without a built list (e.g. after recreation) the addresses are loaded again.
                            if (groupAdapter == null) viewModel.queryAddressApi(getExtraParams(), getSearchParams())
                            // Applied even when a reload has just been requested, so the
                            // visibility matches the search text straight away.
                            applyFilterState(state)
                        }

                        is ResidenceUiState.QueryAddressShowPage -> {
                            showResidenceList(state)
                        }
                    }
                }
        }

        lifecycleScope.launch {
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when {
                        event is DataEvent
                                && (event.tag == "SELECT_RESIDENCE" || event.tag == "SELECT_PROVINCE") -> {
                            // The cast checks only that data is a List, not what its elements are.
                            // Any other value becomes an empty list.
                            onResidencesLoaded(event.data as? List<ResidenceObj> ?: emptyList<ResidenceObj>())
                        }
                    }
                }
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.titleBar.setBackClickListener {
            finish()
        }.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }

        searchBinding.clearButton.setOnClickListener {
            // Clearing the field goes through the text watcher, so handleSearch is called with an
            // empty string.
            searchBinding.searchInput.setText("")
        }
        searchBinding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Called after every edit, including setText from the clear button. A null
                // Editable becomes an empty query.
                viewModel.handleSearch(getSearchParams(), s?.toString() ?: "")
            }
        })
        // Returning true consumes group clicks, so the groups expanded in showResidenceList cannot
        // be collapsed by tapping.
        binding.groupList.setOnGroupClickListener { _, _, _, _ -> true }
        binding.groupList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

            override fun onScroll(
                view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
            ) {
                // firstVisibleItem is a flat position. Unpacking it gives the group it belongs to,
                // whether the row is a header or a child.
                val pos = binding.groupList.getExpandableListPosition(firstVisibleItem)
                if (ExpandableListView.getPackedPositionType(pos) == ExpandableListView.PACKED_POSITION_TYPE_NULL) return //无效位置不处理
                val groupPos = ExpandableListView.getPackedPositionGroup(pos) //获取对应组的索引
                // After a letter tap, the first scroll callback is skipped once so the tapped
                // letter stays selected. Later scrolls resume syncing the letter to the group.
                if (isScrollLocked) {
                    isScrollLocked = false
                } else {
                    // The group index is used as the letter index, since both adapters are built
                    // from the same state.dataList.
                    val letter = letterAdapter?.dataList?.get(groupPos)?.letterName
                    letterAdapter?.setSelectedLetter(letter)
                }
            }
        })
    }

    //    ================================
//    组件
//    ================================
    fun showResidenceList(state: ResidenceUiState.QueryAddressShowPage) {
        // Replaces any previous adapters each time the list arrives, then registers the letter
        // click listener on the new LetterAdapter.
        groupAdapter = CountryAdapter(this, state.dataList, getSearchParams().type)
        binding.groupList.setAdapter(groupAdapter)
        // Every group is expanded, which keeps flat positions predictable for the letter jumps in
        // setItemClickListener.
        for (i in state.dataList.indices) {
            binding.groupList.expandGroup(i)
        }
        letterAdapter = LetterAdapter(this, state.dataList)
        binding.letterList.setAdapter(letterAdapter)
        setItemClickListener()
    }

    /**
     * Set by a letter tap and cleared by the next onScroll call.
     */
    private var isScrollLocked = false

    /**
     * A blank query shows the grouped list and the letter column. Any other query shows
     * defaultContent with either the not-found view or the result list: for example, 0 matches
     * makes notFoundStub visible and hides resultList.
     */
    fun applyFilterState(state: ResidenceUiState.WordsFilterResult) {
        if (state.isBlank) {
            binding.defaultContent.visibility = View.GONE
            binding.notFoundStub.visibility = View.GONE
            binding.groupList.visibility = View.VISIBLE
            binding.letterList.visibility = View.VISIBLE
            searchBinding.clearButton.visibility = View.GONE
        } else {
            binding.defaultContent.visibility = View.VISIBLE
            binding.groupList.visibility = View.GONE
            binding.letterList.visibility = View.GONE
            searchBinding.clearButton.visibility = View.VISIBLE
            if (state.dataList.isEmpty()) {
                binding.notFoundStub.visibility = View.VISIBLE
                binding.resultList.visibility = View.GONE
            } else {
                binding.notFoundStub.visibility = View.GONE
                binding.resultList.visibility = View.VISIBLE
                // Only non-empty results reach the adapter. An empty result leaves the previous
                // rows in it, but hidden.
                recyclerAdapter?.setData(state.dataList)
            }
        }
    }

    /**
     * Open for subclasses. An override that does not call super loses the letter-to-group jump.
     */
    open fun setItemClickListener() {
        letterAdapter?.setOnItemClickListener { v: View?, position: Int ->
            val groupPos: Int = position
            // The group index is packed and mapped to its flat header position, which is then
            // scrolled to the top. For example, with all groups expanded, group 2 after groups of
            // 4 and 3 children sits at flat position 9.
            binding.groupList.setSelectionFromTop(
                binding.groupList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPos)), 0
            )
            val letter = letterAdapter?.dataList?.get(groupPos)?.letterName
            letterAdapter?.setSelectedLetter(letter)
            // Set after the jump so the next onScroll leaves the tapped letter selected.
            isScrollLocked = true
        }
    }
}
