/*
 * Shows a paged list of the user's watched strategies with pull-to-refresh and load-more. The view
 * model's followListLiveData drives the list: page 1 replaces the rows and the count in the title,
 * and later pages append. Tapping a row opens the strategy details through resultLauncher, and the
 * watchingStatus sent back updates the matching row. Tapping the collect icon stores clickPos in
 * the view model before the follow request, so refreshFollowStatusLiveData can update that row.
 * Both kinds of status change set result code 8 for the caller.
 */
package cn.com.torrovo.signals.stsignal.activity

import android.app.Activity

import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.signals.stsignal.viewmodel.StFollowListViewModel
import cn.com.torrovo.widget.NoDataView

import unnamed.ActivityStFollowListBinding
import unnamed.StrategyListAdapter
import unnamed.ToastUtils
import unnamed.setOnItemClickWithTrigger
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher
import android.content.Intent

class StFollowListActivity : BaseMvvmActivity<ActivityStFollowListBinding, StFollowListViewModel>() {

    /**
     * 是对应的list的适配器
     */
    private fun createAdapter() : StrategyListAdapter{
        return StrategyListAdapter().apply {
            // The empty view appears when the list is empty, including after setList(null) on an
            // empty first page.
            setEmptyView(NoDataView(this@StFollowListActivity).apply {
                setHintMessage(getString(R.string.no_records_found))
            })
        }
    }

    /**
     * Built on first access, which is in initRecyclerView or the result callback, after the
     * activity has its context and resources.
     */
    private val adapter: StrategyListAdapter by lazy{createAdapter()}
    /**
     * Registered as a field initializer so it exists before the activity is STARTED, as the
     * Activity Result API requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to an empty id and false.
            val strategyId = it.data?.getStringExtra("strategyId") ?: ""
            val watchingStatus = it.data?.getBooleanExtra("watchingStatus", false) ?: false
            // Only the first row with a matching id is updated. If no row matches, nothing changes
            // and no result is set.
            adapter.data.forEachIndexed { index, result ->
                if (strategyId == result.strategyId) {
                    result.watchingStatus = watchingStatus
                    // The "refresh" payload lets the adapter do a partial rebind of that row.
                    adapter.notifyItemChanged(index, "refresh")
                    setResult(8)
                    return@registerForActivityResult
                }
            }
        }
    }

    override fun initView() {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.setHasFixedSize(true)

        adapter.setOnItemClickWithTrigger { _, view, position ->
            val bean = adapter.data.getOrNull(position) ?: return@setOnItemClickWithTrigger
            // Offline strategies that the user does not follow cannot be opened. Comparing with ==
            // false means a null followerStatus does not block the tap.
            if (bean.offLine && bean.followerStatus == false){
                return@setOnItemClickWithTrigger
            }
            val intent = StStrategyDetailsActivityMain.createIntent(this@StFollowListActivity, bean.strategyId)
            resultLauncher.launch(intent)
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            val bean = adapter.data.getOrNull(position) ?: return@setOnItemChildClickListener
            when (view.id) {
                R.id.ivCollect -> {
                    // clickPos must be set before the request, because the
                    // refreshFollowStatusLiveData observer uses it to find the row.
                    viewModel.clickPos = position
                    viewModel.initStrategyFollow(bean.strategyId)
                }
            }
        }
    }

    override fun onInitListener() {
        viewModel.followListLiveData.observe(this){
            // pageNum 1 means a refresh, so the list and title are replaced rather than appended
            // to.
            if (viewModel.pageNum == 1){
                if (it?.watchingList.isNullOrEmpty()){
                    adapter.setList(null)
                    binding.tvTitle.text = "${getString(R.string.favourite_strategies)}(0)"
                }else{
                    adapter.setList(it?.watchingList)
                    // The title shows the server's totalCount, not the number of loaded rows, and
                    // falls back to "0" when it is null.
                    binding.tvTitle.text = "${getString(R.string.favourite_strategies)}(${it?.totalCount ?: "0"})"
                }
                binding.refreshLayout.finishRefresh()
            } else {
                it?.watchingList?.let { list ->
                    adapter.addData(list)
                }
            }
            // With pageSize 20, a page of 12 rows ends loading with no more data, while a page of
            // 20 allows another load. A null response counts as 0 rows.
            val allCount = it?.watchingList?.size ?: 0
            if (allCount < viewModel.pageSize){
                binding.refreshLayout.finishLoadMoreWithNoMoreData()
            }else{
                binding.refreshLayout.finishLoadMore(true)
            }
        }
        viewModel.reqErrLiveData.observe(this) {
            ToastUtils.showToast(it)
            // An error on the first page only stops the refresh spinner. A failed later page ends
            // load-more in its failed, no-more-data state.
            if (viewModel.pageNum == 1){
                binding.refreshLayout.finishRefresh()
            }else{
                binding.refreshLayout.finishLoadMore(100, false, true)
            }
        }
        viewModel.refreshFollowStatusLiveData.observe(this){
            // getOrNull skips the update if clickPos is no longer in range, but the notify and the
            // result still run.
            val bean = adapter.data.getOrNull(viewModel.clickPos)
            bean?.watchingStatus = it
            adapter.notifyItemChanged(viewModel.clickPos, "refresh")
            setResult(8)
        }
    }

    override fun initData2() {
        // true asks for the first page. Refresh passes true as well, and load-more passes false.
        viewModel.stFollowListApi(true)
    }

    override fun onAfterInit() {
        binding.refreshLayout.setOnRefreshListener{
            viewModel.stFollowListApi(true)
        }
        binding.refreshLayout.setOnLoadMoreListener{
            viewModel.stFollowListApi(false)
        }
    }

}
