/*
 * Lets the user pick a country dialing code from an alphabetic expandable list or from search
 * results, then returns the choice to the caller. initData2 starts collecting the view model's
 * event flow and then requests the area list; events keyed by string tags drive the screen. A
 * loaded list builds the grouped list and the letter index and enables typing. Search events
 * switch between the full list, the results and an empty-state view, and a selection event sets
 * the result and finishes. Text edits go to handleSearch, whose results come back as a pair of a
 * visibility flag and the matches.
 */
package cn.com.torrovo.page.common.selectArea

import android.os.Bundle
import android.text.Editable
import android.text.InputType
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
import cn.com.torrovo.data.account.SelectCountryNumberObj
import cn.com.torrovo.data.account.SelectCountryNumberObjDetail
import cn.com.torrovo.page.common.selectArea.viewmodel.SelectAreaCodeViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.launch
import unnamed.LayoutNotFoundBinding
import unnamed.SearchBinding
import unnamed.SelectAreaCodeBinding
import unnamed.ifNull

open class NewSelectAreaCodeActivityMain<VB : SelectAreaCodeBinding, VM : SelectAreaCodeViewModel> :
    BaseMvvmActivity<VB, VM>() {

    /**
     * Bound to the same root as the main binding; lazy so it is created only after that binding
     * exists.
     */
    private val searchBinding by lazy { SearchBinding.bind(binding.root) }
    private var searchAdapter: SelectedCountryNumberAdapter? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Takes the caller's current code from the selectAreaCode extra, defaulting to an empty
        // string when the extra is absent.
        viewModel.selectAreaCode = intent?.extras?.getString("selectAreaCode", "").ifNull()
    }

    override fun initView() {
        // Input stays disabled until the area list has been loaded
        searchBinding.etSearch.inputType = InputType.TYPE_NULL
        searchBinding.etSearch.setHint(R.string.search_for_country_code)

        // The no-data view is a stub, so its message is set once, when it is first inflated by
        // being made visible.
        binding.vsNoData.setOnInflateListener { _, view ->
            LayoutNotFoundBinding.bind(view).noDataView
                .setHintMessage("${getString(R.string.not_found_desc1)}\n\n${getString(R.string.not_found_desc2)}")
        }

        binding.rvSearchResult.layoutManager = WrapContentLinearLayoutManager(this)
        binding.rvLetters.layoutManager = WrapContentLinearLayoutManager(this)
        binding.rvLetters.animation = null
    }

    override fun initData2() {
        super.initData2()
        // Collection starts before the request is issued; the loaded list then arrives as a
        // refresh event.
        collectEvents()
        viewModel.getAreaCodeApi()
    }

    private fun collectEvents() {
        lifecycleScope.launch {
            // flowWithLifecycle pauses collection while the activity is below STARTED and resumes
            // it afterwards.
            viewModel.eventFlow
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    if (event is DataEvent) {
                        when (event.tag) {
                            "NewSelectAreaCodeActivity_refresh_data" -> {
                                (event.data as? ArrayList<SelectCountryNumberObj>)?.let {
                                    showAreaList(it)
                                    searchBinding.etSearch.inputType = InputType.TYPE_CLASS_TEXT
                                }
                            }
                            "NewSelectAreaCodeActivity_show_search_results" -> {
                                (event.data as? Pair<*, *>)?.let { updateSearchResults(it) }
                            }
                            "NewSelectAreaCodeActivity_select_area_code" -> {
                                (event.data as? SelectCountryNumberObjDetail)?.let {
                                    setResult(10000, intent.putExtras(Bundle().apply {
                                        putSerializable("select_area_code", it)
                                        putParcelable("select_area_code", it)
                                    }))
                                    finish()
                                }
                            }
                        }
                    }
                }
        }
    }

    private fun showAreaList(list: List<SelectCountryNumberObj>) {
        // A new adapter is built on each load, seeded with the view model's current number and
        // country code for highlighting.
        val adapter = FilteredAreaAdapter(
            this,
            viewModel.selectAreaCode,
            viewModel.selectCountryCode,
            object : AreaAdapter.OnChildClickListener {
                override fun onChildClick(groupPosition: Int, childPosition: Int) {
                    // Positions are resolved against the same list passed to updateGroups, so they
                    // line up; positions outside it are ignored.
                    list.getOrNull(groupPosition)?.list?.getOrNull(childPosition)?.let {
                        viewModel.selectAreaCode(it)
                    }
                }
            })
        binding.elvAreaList.setAdapter(adapter)
        adapter.updateGroups(list)
        // Right after a new adapter is set no group is expanded, so count equals the number of
        // groups, and the range is fixed before expanding begins; for example, three groups expand
        // indices 0 to 2.
        for (index in 0 until binding.elvAreaList.count) {
            binding.elvAreaList.expandGroup(index)
        }

        val navAdapter = NavLetterAdapter(this, object : NavLetterAdapter.OnLetterClickListener {
            override fun onLetterSelected(position: Int) {
                // The letter position is used as a group index, converted to a flat row, and that
                // header is scrolled to the top.
                binding.elvAreaList.setSelectionFromTop(
                    binding.elvAreaList.getFlatListPosition(
                        ExpandableListView.getPackedPositionForGroup(position)
                    ), 0
                )
            }
        })
        binding.rvLetters.setAdapter(navAdapter)
        binding.rvLetters.setItemAnimator(null)
        navAdapter.updateLetters(list)
        binding.elvAreaList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // The first visible flat row becomes a packed position; a NULL type means no group
                // or child sits there, and it is skipped.
                val position = binding.elvAreaList.getExpandableListPosition(firstVisibleItem)
                if (ExpandableListView.getPackedPositionType(position)
                    != ExpandableListView.PACKED_POSITION_TYPE_NULL
                ) {
                    // This works for child rows too: if the first visible row is a child of group
                    // 2, the letter of group 2 is highlighted.
                    val groupPos = ExpandableListView.getPackedPositionGroup(position)
                    val letter = list.getOrNull(groupPos)?.letterName.ifNull()
                    (binding.rvLetters.adapter as NavLetterAdapter).setSelectedLetter(letter)
                }
            }
        })
    }

    private fun updateSearchResults(pair: Pair<*, *>) {
        // first says whether search mode is active; false restores the full list and hides the
        // clear icon.
        val isShown = pair.first as Boolean
        if (!isShown) {
            binding.layoutAreaList.visibility = View.VISIBLE
            binding.layoutSearchResult.visibility = View.GONE
            binding.vsNoData.visibility = View.GONE
            searchBinding.ivClear.visibility = View.GONE
            return
        }
        binding.layoutAreaList.visibility = View.GONE
        searchBinding.ivClear.visibility = View.VISIBLE
        // An empty match list shows the no-data stub instead of the results.
        if ((pair.second as ArrayList<SelectCountryNumberObjDetail>).isEmpty()) {
            binding.vsNoData.visibility = View.VISIBLE
            binding.layoutSearchResult.visibility = View.GONE
        } else {
            binding.vsNoData.visibility = View.GONE
            binding.layoutSearchResult.visibility = View.VISIBLE
            // A fresh adapter is made for each result set, and clicks are resolved against the
            // same match list that fills it.
            searchAdapter = SelectedCountryNumberAdapter(
                this,
                viewModel.selectAreaCode,
                viewModel.selectCountryCode,
                object : CountryNumberAdapter.OnCountryClickListener {
                    override fun onItemClick(position: Int) {
                        (pair.second as List<SelectCountryNumberObjDetail>).getOrNull(position)
                            ?.let { viewModel.selectAreaCode(it) }
                    }
                })
            binding.rvSearchResult.setAdapter(searchAdapter)
            binding.rvSearchResult.setItemAnimator(null)
            searchAdapter?.setCountries(pair.second as List<SelectCountryNumberObjDetail>)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Clearing the text triggers the text watcher below, so handleSearch receives an empty
        // string.
        searchBinding.ivClear.setOnClickListener { view ->
            searchBinding.etSearch.setText("")
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
        searchBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Every edit, including clearing, is sent to the view model; a null editable is
                // sent as an empty string.
                viewModel.handleSearch(editable?.toString() ?: "")
            }
        })
    }

    companion object
}
