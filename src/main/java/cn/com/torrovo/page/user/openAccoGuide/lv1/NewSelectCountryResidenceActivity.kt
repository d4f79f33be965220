/*
 * Lets the user pick a country of residence, either from an expandable list grouped by letter with
 * a letter index beside it, or from a search result list that covers the grouped list while the
 * search box holds text. initData2 asks the view model to load the countries. The view model's
 * three refresh LiveData signals tell the activity which adapter to redraw. Both list adapters
 * read the view model's mList and searchList directly. Choosing a country from either list writes
 * its name, its id and the caller's requestCode into the launching intent, returns it with
 * RESULT_OK and finishes.
 */
package cn.com.torrovo.page.user.openAccoGuide.lv1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import androidx.core.os.bundleOf
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.page.user.openAccoGuide.lv1.vm.SelectCountryResidenceViewModel
import unnamed.CountryAdapter
import unnamed.LayoutNoDataBinding
import unnamed.LetterAdapter
import unnamed.SearchBinding
import unnamed.SearchResultAdapter
import unnamed.SelectCountryBinding
import unnamed.ifNull
import unnamed.setEmptyView

class NewSelectCountryResidenceActivity :
    BaseMvvmActivity<SelectCountryBinding, SelectCountryResidenceViewModel>() {

    /**
     * Binds the search bar views from the same root view as the main binding.
     */
    private val searchBinding by lazy { SearchBinding.bind(binding.root) }

    /**
     * countryAdapter and letterAdapter both read viewModel.mList, so a change to that list is only
     * drawn once the matching refresh LiveData fires.
     */
    private val countryAdapter by lazy {
        CountryAdapter(
            this,
            viewModel.mList,
            0,
        )
    }

    private val letterAdapter by lazy { LetterAdapter(this, viewModel.mList) }

    /**
     * Reads viewModel.searchList, which the view model's searchResidence call fills.
     */
    private val searchAdapter by lazy { SearchResultAdapter(this, viewModel.searchList, 0) }

    override fun initView() {
        searchBinding.etSearch.hint = getString(R.string.search_for_country)
        // The no-data hint is set only when the not-found stub is first inflated, as two strings
        // joined by a newline.
        binding.vsNotFound.setOnInflateListener { stub, inflated ->
            LayoutNoDataBinding.bind(inflated).noDataView.setHintMessage(
                getString(R.string.not_found_desc1) + "\n" + getString(R.string.not_found_desc2)
            )
        }
        binding.rvList.layoutManager = WrapContentLinearLayoutManager(this)
        binding.rvList.adapter = searchAdapter
        // The not-found stub is registered as the empty view of the search result list.
        binding.rvList.setEmptyView(binding.vsNotFound)
        binding.elvCountry.setAdapter(countryAdapter)
        binding.rvLetter.layoutManager = WrapContentLinearLayoutManager(this)
        binding.rvLetter.adapter = letterAdapter
        // With no item animator, changes to the selected letter are redrawn without animation.
        binding.rvLetter.itemAnimator = null
    }

    override fun onInitListener() {
        super.onInitListener()
        // After each reload, every group is expanded, one per index of mList, so all countries
        // show under their letters.
        viewModel.refreshElvLiveData.observe(this) { // 状态已经变化
            countryAdapter.notifyDataSetChanged()
            viewModel.mList.forEachIndexed { index, _ ->
                binding.elvCountry.expandGroup(index)
            }
        }
        viewModel.refreshBigLetterLiveData.observe(this) {
            letterAdapter.notifyDataSetChanged()
        }
        viewModel.refreshSearchResultLiveData.observe(this) {
            searchAdapter.notifyDataSetChanged()
        }
    }

    override fun initData2() {
        super.initData2()
        // The "is_from" extra is null when the caller did not set it.
        viewModel.queryAddressApi(intent.getStringExtra("is_from"))
    }

    override fun onAfterInit() {
        super.onAfterInit()
        // Returning true consumes group clicks, so the groups expanded at 61 cannot be collapsed.
        binding.elvCountry.setOnGroupClickListener { parent, v, groupPosition, id ->
            true
        }
        binding.titleBar.setBackClickListener { finish() }
        searchBinding.btnClear.setOnClickListener {
            // Clearing the text fires afterTextChanged with empty text, which hides the results
            // and this button.
            searchBinding.etSearch.setText("")
        }
        searchBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.searchText = s?.toString().ifNull()
                // Empty text brings back the grouped list. Any other text shows the result panel
                // and starts a search with the stored searchText.
                if (s?.isEmpty() == true) {
                    binding.layoutSearchResult.visibility = View.GONE
                    searchBinding.btnClear.visibility = View.GONE
                } else {
                    searchBinding.btnClear.visibility = View.VISIBLE
                    binding.layoutSearchResult.visibility = View.VISIBLE
                    viewModel.searchResidence(viewModel.searchText)
                }
            }
        })
        // groupPosition indexes the letter group in mList and childrenPosition the country inside
        // it. If either index is out of range, countryObj is null, and the id becomes the string
        // "null" through toString.
        countryAdapter.setOnNationSelectedListener { groupPosition, childrenPosition ->
            val countrysObjList =
                viewModel.mList.getOrNull(groupPosition)
            val countryObj =
                countrysObjList?.list?.let { it.getOrNull(childrenPosition) }
            viewModel.tempCountryEn = countryObj?.countryNameEn.ifNull()
            viewModel.tempCountryId = countryObj?.id.toString()
            // The result is written into this activity's own launching intent. The requestCode
            // extra is echoed back, or -1 if it was never set.
            setResult(
                Activity.RESULT_OK,
                intent.putExtras(
                    bundleOf(
                        "name" to viewModel.tempCountryEn,
                        "id" to viewModel.tempCountryId,
                        "requestCode" to intent.getIntExtra("requestCode", -1)
                    )
                )
            )
            finish()
        }

        // The letter list shares mList with the country list, so a tapped letter's position is
        // also its group index. The group is converted to a packed position and then a flat
        // position, and that row is scrolled to the top. filterClick then makes the next onScroll
        // skip its own letter update.
        letterAdapter.setOnItemClickListener { view, position ->
            binding.elvCountry.setSelectionFromTop(
                binding.elvCountry.getFlatListPosition(
                    ExpandableListView.getPackedPositionForGroup(
                        position
                    )
                ), 0
            )
            val countrysObjList =
                viewModel.mList.getOrNull(position)
            val letter = countrysObjList?.letterName.ifNull()
            letterAdapter.setSelectedLetter(letter)
            viewModel.filterClick = true
        }
        searchAdapter.setOnItemClickListener { view, position ->
            val country = viewModel.searchList.getOrNull(position)
            viewModel.tempCountryEn = country?.countryNameEn.ifNull()
            viewModel.tempCountryId = country?.id.toString()
            setResult(
                Activity.RESULT_OK,
                intent.putExtras(
                    bundleOf(
                        "name" to viewModel.tempCountryEn,
                        "id" to viewModel.tempCountryId,
                        "requestCode" to intent.getIntExtra("requestCode", -1)
                    )
                )
            )
            finish()
        }
        binding.elvCountry.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(
                view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
            ) {
                // Maps the first visible flat row to a packed group or child position.
                val position: Long = binding.elvCountry.getExpandableListPosition(firstVisibleItem)
                // no group or child at the first visible position
                if (ExpandableListView.getPackedPositionType(position) == ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                    return
                }
                val groupPosition = ExpandableListView.getPackedPositionGroup(position)
                // the scroll was triggered by a letter click, which already selected the letter
                if (viewModel.filterClick) {
                    viewModel.filterClick = false
                    return
                }
                // Highlights the letter of the group at the top. For example, if the first visible
                // row is a child in group 2, mList[2].letterName is selected.
                val countrysObjList =
                    viewModel.mList.getOrNull(groupPosition)
                val letter = countrysObjList?.letterName.ifNull()
                letterAdapter.setSelectedLetter(letter)
            }

        })
    }

    companion object {
        /**
         * Builds the launch intent. A null requestCode comes back as -1 in the result.
         */
        fun createIntent(context: Context, isFrom: String?, requestCode: Int? = null): Intent {
            val intent = Intent(context, NewSelectCountryResidenceActivity::class.java)
            intent.putExtra("is_from", isFrom)
            intent.putExtra("requestCode", requestCode)
            return intent
        }
    }
}
