/*
 * Lets the user pick a nationality from three places: an expanded country list grouped by letter,
 * a letter index that jumps within it, or a search result list, and returns the choice to the
 * caller. The selected id comes from the intent into the view model, and view model states drive
 * the screen: Idle triggers a load, success builds all three adapters, and filter results switch
 * between the loading, empty and result views. Each edit of the search field calls wordsFilter.
 * The shared filterClick flag lets a letter tap suppress one scroll-driven letter sync. A click in
 * either list sends the chosen object and the echoed requestCode back through setResult and then
 * finishes.
 */
package cn.com.torrovo.page.common.selectNation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.account.SelectNationalityObj
import cn.com.torrovo.page.common.selectNation.viewmodel.NationalityUiState
import cn.com.torrovo.page.common.selectNation.viewmodel.SelectNationalityViewModel
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import kotlinx.coroutines.launch
import unnamed.ActivitySelectNationalityBinding
import unnamed.ActivitySelectedNationalityBinding
import unnamed.CountryExpandableAdapter
import unnamed.LayoutNoDataBinding
import unnamed.LetterAdapter
import unnamed.NationalityAdapter
import unnamed.ToastUtils
import unnamed.ifNull

/**
 * Generic over binding and view model subtypes, so a subclass such as NewSelectNationalityActivity
 * can reuse every step and still adjust the view.
 */
open class NewSelectNationalityActivityMain<VB : ActivitySelectNationalityBinding, VM : SelectNationalityViewModel> : BaseMvvmActivity<VB, VM>() {

    // 搜索结果列表适配器
    private var nationalityAdapter: NationalityAdapter? = null

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // The id is passed to CountryExpandableAdapter in setupLists to mark the current choice.
        viewModel.selectId = intent?.extras?.getString("param_select_nationality_id", "").ifNull()
    }

    override fun initView() {
        // The hint is set only when the stub inflates, which happens the first time it is made
        // visible for an empty search result.
        binding.emptyStub.setOnInflateListener { _, inflated ->
            LayoutNoDataBinding.bind(inflated).noDataView.setHintMessage(
                getString(R.string.not_found_desc1) + "\n" +
                        getString(R.string.not_found_desc2)
            )
        }
        
        binding.titleBar.setBackClickListener {
            finish()
        }
        binding.titleBar.setEndIconClickListener {
            openActivity(HelpCenterActivity::class.java)
        }
        binding.hintView.visibility = View.GONE

        // 设置列表布局管理器
        binding.letterList.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.nationalityList.layoutManager =  WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // This is the first read of binding3, so the lazy binding over the same root is created
        // here.
        binding3.searchInput.setHint(R.string.search_for_country)
    }

    private fun observeUiState() {
        lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the screen drops below STARTED and restarts
            // when it returns.
            viewModel.uiState.flowWithLifecycle(lifecycle).collect { state ->
                when (state) {
                    is NationalityUiState.IdleState -> viewModel.getNationalityDataApi()
                    is NationalityUiState.Error ->  ToastUtils.showToast(state.message)
                    is NationalityUiState.GetNationalityDataSuccess -> {
                        // A null list is treated as empty, which leaves the country and letter
                        // lists with no groups.
                        setupLists(state.dataList?: listOf<SelectNationalityObj>())
                        // A query typed before the lists were built is applied again.
                        binding3.searchInput.text?.toString()?.takeIf { it.isNotBlank() }?.let { viewModel.wordsFilter(it) }
                    }
                    is NationalityUiState.WordsFilterResult -> {
                        // Without built lists (e.g. after recreation) the data is loaded again.
                        if (nationalityAdapter == null) viewModel.getNationalityDataApi()
                        // A blank query hides both the results and the empty view and shows
                        // loadingView instead.
                        if (state.isBlank) {
                            binding.contentContainer.visibility = View.GONE
                            binding.loadingView.visibility = View.VISIBLE
                            binding.emptyStub.visibility = View.GONE
                            binding3.clearButton.visibility = View.GONE
                        } else {
                            binding.loadingView.visibility = View.GONE
                            binding3.clearButton.visibility = View.VISIBLE
                            // For example, a query with no matches shows the empty stub, and one
                            // matching two countries shows the result list with those two.
                            if (state.dataList.isEmpty()) {
                                binding.emptyStub.visibility = View.VISIBLE
                                binding.contentContainer.visibility = View.GONE
                            } else {
                                binding.emptyStub.visibility = View.GONE
                                binding.contentContainer.visibility = View.VISIBLE
                                // The ?. call does nothing while the adapter is null. The reload
                                // requested above then builds the lists and applies the typed
                                // query again.
                                nationalityAdapter?.updateData(state.dataList)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupLists(list: List<SelectNationalityObj>) {
        // The adapter starts with an empty list. Its rows arrive only later, through updateData
        // from filter results.
        nationalityAdapter = NationalityAdapter(this, mutableListOf(), object : NationalityAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                // getOrNull ignores a click whose position is no longer present in the adapter's
                // data.
                nationalityAdapter?.data?.getOrNull(position)?.let { detail ->
                    Intent().apply {

                        putExtra(
                            "select_nationality_data",
                            detail
                        )
                        putExtra(
                            "requestCode",
                            intent.getIntExtra("requestCode", -1)
                        )
                    }.also {
                        setResult(RESULT_OK, it)
                    }
                    finish()
                }
            }
        })

        binding.nationalityList.adapter = nationalityAdapter

        // 国家列表适配器
        val countryAdapter = CountryExpandableAdapter(this, list ,
            viewModel.selectId,object :CountryExpandableAdapter.ChildClickListener{
                override fun onChildClick(groupPosition: Int, childPosition: Int) {
                    // This indexes the same list that was given to the adapter, so group and child
                    // positions map straight to the source data.
                    list.getOrNull(groupPosition)?.list?.getOrNull(childPosition)?.let { detail ->
                        Intent().apply {

                            putExtra(
                                "select_nationality_data",
                                detail
                            )
                            putExtra(
                                "requestCode",
                                intent.getIntExtra("requestCode", -1)
                            )
                        }.also {
                            setResult(RESULT_OK, it)
                        }
                        finish()
                    }

                }
            })

        binding.countryList.setAdapter(countryAdapter)
        // The range is fixed once, before any group expands, while every group is still collapsed,
        // so count equals the number of groups and every group gets opened.
        for (i in 0 until binding.countryList.count) {
            binding.countryList.expandGroup(i)
        }

        val letterAdapter = LetterAdapter(this, list, object : LetterAdapter.OnLetterClickListener{
            override fun onLetterClick(position: Int) {
                try {
                    // Converts the group index into a flat row and scrolls it to the top. For
                    // example, with all groups expanded, group 2 sits at flat row 2 plus the
                    // number of children in groups 0 and 1.
                    binding.countryList.setSelectionFromTop(
                        binding.countryList.getFlatListPosition(
                            ExpandableListView.getPackedPositionForGroup(position)
                        ), 0
                    )
                    (binding.letterList.adapter as LetterAdapter).setSelectedLetter(
                        list.getOrNull(position)?.letterName.ifNull()
                    )
                    // 跳过由此次定位引起的一次滚动同步
                    viewModel.filterClick = true
                } catch (e: java.lang.Exception) {
                    // A failure here is only logged, so the tap leaves the list position
                    // unchanged.
                    e.printStackTrace()
                }
            }
        })
        binding.letterList.adapter = letterAdapter


        // 滚动时同步选中的字母
        binding.countryList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // Maps the first visible flat row to its group. A NULL type means no row maps to a
                // group, and nothing is synced.
                val position: Long =
                    binding.countryList.getExpandableListPosition(firstVisibleItem)
                if (ExpandableListView.getPackedPositionType(position) != ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                    val groupPosition: Int =
                        ExpandableListView.getPackedPositionGroup(position)
                    // A letter tap sets this flag, and the next scroll callback clears it without
                    // syncing, so the tapped letter is not overwritten once. Scrolls after that
                    // sync again.
                    if (viewModel.filterClick) {
                        viewModel.filterClick = false
                    } else {
                        (binding.letterList.adapter as LetterAdapter).setSelectedLetter(
                            list.getOrNull(groupPosition)?.letterName.ifNull()
                        )
                    }
                }
            }

        })

        // This runs on every successful load, so the search field always ends up as plain text
        // input after the lists are built.
        binding3.searchInput.inputType = InputType.TYPE_CLASS_TEXT 
    }


    companion object  {
        /**
         * The intent always targets NewSelectNationalityActivity. The requestCode is echoed back
         * on selection, and nationalityId becomes viewModel.selectId.
         */
        fun createIntent(context: Context, requestCode: Int?, nationalityId: String?) = Intent(context, NewSelectNationalityActivity::class.java).apply {
            putExtra("requestCode", requestCode)
            putExtra("param_select_nationality_id", nationalityId)
        }
    }

    /**
     * A second binding over the same root view gives typed access to the search bar. binding must
     * already exist the first time this is read.
     */
    private val binding3: ActivitySelectedNationalityBinding by lazy {
        ActivitySelectedNationalityBinding.bind(binding.root)
    }

    override fun initData2() {
        super.initData2()
        // State collection starts here, so the Idle-triggered load happens only after this hook
        // has run.
        observeUiState()
    }
    
    override fun onAfterInit() {
        super.onAfterInit()
        binding3.clearButton.setOnClickListener {
            // Clearing the text goes through the text watcher below, which filters with an empty
            // query and switches to the blank state.
            binding3.searchInput.setText("")
        }

        binding3.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                // This runs on every edit, including the programmatic clear, so filtering follows
                // each keystroke.
                viewModel.wordsFilter(s?.toString() ?: "")
            }
        })
    }
}
