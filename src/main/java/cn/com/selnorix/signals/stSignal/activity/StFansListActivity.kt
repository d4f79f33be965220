/*
 * Shows a paged list of a strategy's followers, with pull-to-refresh and load-more. Refresh resets
 * pageNo to 1 and load-more increments it before each request to the view model. Every response
 * comes back through one LiveData observer, which uses pageNo to decide whether to replace or
 * append the list and which refresh-layout call ends the spinner. pageNo is therefore shared state
 * that must match the page that was last requested.
 */
package cn.com.selnorix.signals.stSignal.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.data.strategy.StFansResData
import unnamed.ActivityStFansListBinding
import unnamed.StFansListAdapter
import unnamed.StFansListViewModel
import unnamed.ToastUtils
import unnamed.ViewExtensions

@SuppressLint("InflateParams")
class StFansListActivity : BaseMvvmActivity<ActivityStFansListBinding, StFansListViewModel>() {

    companion object Launcher {
        fun startActivity(context: Context, strategyId: String?) {
            Intent(context, StFansListActivity::class.java).apply {
                putExtra("strategyId", strategyId)
            }.also(context::startActivity)
        }
    }

    private val viewModel by viewModels<StFansListViewModel>()
    /**
     * Set in initParam from the launch extra, or "" when that extra is missing; it must be set
     * before the first refreshList.
     */
    private lateinit var strategyId: String

    /**
     * Inflated against the RecyclerView for layout parameters but not attached to it; the adapter
     * shows it when the first page is empty.
     */
    private val emptyView by lazy {
        createEmptyView()
    }

    private val adapter by lazy {
        createAdapter()
    }

    private var pageNo = 1
    private val pageSize = 20

    private fun createEmptyView(): View {
        return layoutInflater.inflate(R.layout.include_layout_no_data, getBinding().recyclerView, false)
    }

    private fun createAdapter(): StFansListAdapter {
        return StFansListAdapter()
    }

    override fun createViewModel(): StFansListViewModel {
        return viewModel
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_st_fans_list
    }

    override fun initParam() {
        // A missing extra becomes an empty id rather than leaving the lateinit field unset.
        strategyId = getIntent().getStringExtra("strategyId") ?: ""
    }

    override fun initUI() {
        getBinding().titleBar.let { toolbar ->
            toolbar.tvTitle.setText(getString(R.string.follower_list))
            ViewExtensions.clickWithDebounce(toolbar.ivBack) { view ->
                onBackClick(view)
            }
        }
        setupRecyclerView()
    }

    override fun createObserver() {
        viewModel.getFansLiveData().observe(this) { data ->
            handleFansResponse(data)
        }
    }

    override fun initData() {
        refreshList()
    }

    override fun initListener() {
        getBinding().refreshLayout.setOnRefreshListener {
            refreshList()
        }
        getBinding().refreshLayout.setOnLoadMoreListener {
            loadNextPage()
        }
    }

    private fun setupRecyclerView() {
        getBinding().recyclerView.setAdapter(adapter)
        getBinding().recyclerView.setHasFixedSize(true)
    }

    private fun refreshList() {
        pageNo = 1
        // Page numbering starts at 1; handleFansResponse treats page 1 as a full replacement.
        obtainViewModel().loadFansList(strategyId, pageNo, pageSize)
    }

    private fun loadNextPage() {
        pageNo++
        obtainViewModel().loadFansList(strategyId, pageNo, pageSize)
    }

    private fun handleFansResponse(data: StFansResData) {
        // Success is the string code "200"; for any other code the server message is toasted if
        // present, and only the indicator matching the current page is stopped.
        if (data.code != "200") {
            data.msg?.let { message ->
                ToastUtils.show(message)
            }
            if (pageNo == 1) {
                getBinding().refreshLayout.finishRefresh()
            } else {
                getBinding().refreshLayout.finishLoadMore(500, false, true)
            }
            return
        }
        // On page 1 a null or empty list clears the adapter and shows the empty view instead of
        // the old rows.
        if (pageNo == 1) {
            val fansList = data.data?.fansList
            if (fansList != null && fansList.size > 0) {
                adapter.setList(data.data?.fansList)
                getBinding().refreshLayout.finishRefresh()
            } else {
                adapter.setList(null)
                adapter.setEmptyView(emptyView)
                getBinding().refreshLayout.finishRefresh()
            }
        } else {
            // Later pages are appended; a null list adds nothing.
            data.data?.fansList?.let { fansList ->
                adapter.addData(fansList)
            }
        }
        // A page shorter than the page size means there is nothing more to load
        if ((data.data?.fansList?.size ?: 0) < pageSize) {
            getBinding().refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            getBinding().refreshLayout.finishLoadMore(true)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }
}
