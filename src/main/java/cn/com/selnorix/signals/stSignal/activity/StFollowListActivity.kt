/*
 * Shows a paged list of favourited strategies, fed by the view model's follow-list, load-failure
 * and follow-status live data. loadData and pull-to-refresh request the first page, and load-more
 * requests the next one. updateWatchingList replaces or appends rows depending on the view model's
 * page index, then ends the refresh or load-more state. A row tap opens strategy details through
 * resultLauncher, whose result updates the matching row. A collect-icon tap stores the row
 * position in the view model before following, so updateFollowStatus can later target that row.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.view.View
import cn.com.selnorix.R
import cn.com.selnorix.common.mvvm.base.BaseMvvmActivity
import cn.com.selnorix.data.strategy.StFavouriteResBean
import unnamed.OnItemClickListener
import unnamed.RefreshEvent
import unnamed.StFollowListAdapter
import unnamed.StFollowListBinding
import unnamed.StFollowListViewModel
import unnamed.StartActivityForResultContract
import unnamed.ToastUtils
import unnamed.onClick
import unnamed.onItemClick
import unnamed.setFontStyle

class StFollowListActivity : BaseMvvmActivity<StFollowListBinding, StFollowListViewModel>() {

    /**
     * Lazy, so the adapter and empty view are built on first use rather than during construction.
     */
    private val adapterLazy = lazy { createAdapter() }
    private val emptyViewLazy = lazy { createEmptyView() }
    /**
     * Looks for the first row whose strategyId matches the returned extra, copies the returned
     * watching status onto it and redraws only that row. If no row matches or the result is not
     * OK, nothing changes and setResult is not called.
     */
    private val resultLauncher = registerForActivityResult(StartActivityForResultContract()) { result ->
        if (result.resultCode == RESULT_OK) {
            val strategyId = result.data?.getStringExtra("strategyId").orEmpty()
            // A missing extra or missing data counts as not watching.
            val follow = result.data?.getBooleanExtra("watchingStatus", false) ?: false
            adapter.data.forEachIndexed { index, item ->
                if (strategyId == item.strategyId) {
                    item.watchingStatus = follow
                    adapter.notifyItemChanged(index, "refresh")
                    setResult(8)

                    // Leaves the whole callback, so only the first matching row is updated.
                    return@registerForActivityResult
                }
            }
        }
    }

    override fun initViews() {
        viewBinding.ttbTitle.tvTitle.text = getString(R.string.favourite)
        viewBinding.ttbTitle.ivBack.onClick { onBackClick(it) }
        initRecycler()
    }

    override fun observeViewModel() {
        viewModel.followListLiveData.observe(this) { updateWatchingList(it) }
        viewModel.loadFailed.observe(this) { handleLoadError(it) }
        viewModel.followStatusChanged.observe(this) { updateFollowStatus(it) }
    }

    override fun loadData() {
        showLoading()
        viewModel.getFollowStrategy(true)
    }

    override fun applyTextStyles() {
        viewBinding.tvStrategyNumber.setFontStyle()
    }

    override fun setupListeners() {
        viewBinding.refreshLayout.onRefreshPage { onRefreshPage(it) }
        viewBinding.refreshLayout.onLoadMorePage { onLoadMorePage(it) }
    }

    fun initRecycler() {
        viewBinding.rvStrategy.adapter = adapter
        viewBinding.rvStrategy.setHasFixedSize(true)
        adapter.onItemClick { baseAdapter, view, position -> openStrategyDetails(baseAdapter, view, position) }
        adapter.setOnItemChildClickListener { _, view, position ->
            onCollectClick(view, position)
        }
    }

    private fun createAdapter() = StFollowListAdapter()

    /**
     * Passing the recycler as parent with attachToRoot false gives the view layout params without
     * adding it to the recycler.
     */
    private fun createEmptyView() = layoutInflater.inflate(R.layout.include_layout_no_data, viewBinding.rvStrategy, false)

    val emptyView by emptyViewLazy

    val adapter by adapterLazy

    private fun updateWatchingList(followDetailsData: StFavouriteResBean?) {
        // Page index 1 means this response is a fresh first page from the initial load or a
        // pull-to-refresh, so the list is replaced rather than extended.
        if (viewModel.getPageIndex() == 1) {
            if (followDetailsData?.watchingList.isNullOrEmpty()) {
                adapter.setList(null)
                adapter.setEmptyView(emptyView)
                viewBinding.tvStrategyNumber.text = String.format(getString(R.string.favourite_strategies) + "(%s)", "0")
            } else {
                adapter.setList(followDetailsData?.watchingList)
                // The header shows the server's totalCount, not the number of rows loaded so far.
                viewBinding.tvStrategyNumber.text = String.format(getString(R.string.favourite_strategies) + "(%s)", followDetailsData?.totalCount ?: "0")
            }
            viewBinding.refreshLayout.finishRefresh()
        } else {
            followDetailsData?.watchingList?.let { adapter.addItems(it) }
        }
        // A short page means the end of the list. For example, with a page size of 20, a page of
        // 15 items (or a null list, counted as 0) disables further load-more.
        if ((followDetailsData?.watchingList?.size ?: 0) < viewModel.getPageSize()) {
            viewBinding.refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            viewBinding.refreshLayout.finishLoadMore(true)
        }
    }

    private fun handleLoadError(errorMessage: String?) {
        ToastUtils.showToast(errorMessage)
        if (viewModel.getPageIndex() == 1) {
            viewBinding.refreshLayout.finishRefresh()
        } else {
            // Only load-more failures take this branch; a first-page failure just stops the
            // refresh spinner.
            viewBinding.refreshLayout.finishLoadMore(500, false, true)
        }
    }

    private fun updateFollowStatus(status: Boolean?) {
        // getOrNull ignores a stored position that no longer exists in the list.
        adapter.data.getOrNull(viewModel.getCollectPosition())?.watchingStatus = status
        adapter.notifyItemChanged(viewModel.getCollectPosition(), "refresh")
        setResult(8)
    }

    private fun onRefreshPage(event: RefreshEvent) {
        viewModel.getFollowStrategy(true)
    }

    private fun onLoadMorePage(event: RefreshEvent) {
        viewModel.getFollowStrategy(false)
    }

    private fun openStrategyDetails(baseAdapter: OnItemClickListener, view: View, position: Int) {
        val data = adapter.data.getOrNull(position) ?: return
        //已下线：跟随状态=非跟随
        if (data.offLine && data.followerStatus == false) {
            return
        }
        resultLauncher.launch(StStrategyDetailsActivity.createIntent(this, data.strategyId))
    }

    private fun onCollectClick(view: View, position: Int) {
        val data = adapter.data.getOrNull(position) ?: return

        if (view.id == R.id.ivCollect) {
            // The position must be stored before the request, because updateFollowStatus reads it
            // back when the status arrives.
            viewModel.setCollectPosition(position)
            viewModel.followStrategy(data.strategyId)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }
}
