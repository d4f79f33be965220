/*
 * Lists copier follow requests for one review state, chosen by the type argument, and lets pending
 * requests be approved or rejected. newInstance puts the type in the arguments; onRestoreData
 * reads it back, and loadPage maps it to a status for stProfileCopyPageListApi. Pages arrive
 * through copyPageListLiveData, where page 1 replaces the rows and later pages are appended until
 * the row count reaches the reported total. A review result shows a toast, refreshes the signal
 * centre totals and reloads the list.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.data.strategy.StProfileCopyContentBean
import cn.com.torrovo.data.strategy.StrategyCopyListItemBean
import cn.com.torrovo.signals.stsignal.center.vm.StCopierReviewViewModel
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.widget.NoDataView
import unnamed.CopierReviewAdapter
import unnamed.FragmentRecyclerBinding
import unnamed.LoadMoreFooter
import unnamed.ToastUtils
import unnamed.ViewClickUtils

class StCopierReviewApprovedFragment : BaseMvvmFragment<FragmentRecyclerBinding, StCopierReviewViewModel>() {

    companion object {
        fun newInstance(type:Int) : StCopierReviewApprovedFragment {
            return StCopierReviewApprovedFragment().apply {
                arguments = Bundle().apply {
                    putInt("type", type)
                }
            }
        }
    }

    /**
     * Stays 1 unless the arguments carry a "type" value.
     */
    private var type = 1

    /** The signal centre's own view model, whose pending count the review changes. */
    private val signalViewModel by activityViewModels<StSignalCenterViewModel>()

    /**
     * The adapter takes type once on first use, so type must be read from the arguments before the
     * adapter is first touched.
     */
    val adapter by lazy {
        CopierReviewAdapter(type).apply {
            setEmptyView(NoDataView(requireContext()).apply {
                setHintMessage(getString(R.string.no_records_found))
            })
        }
    }

    override fun initListener() = viewModel.run {
        copyPageListLiveData.observe(this@StCopierReviewApprovedFragment) { data ->
            if (pageNum == 1) {
                adapter.setList(data?.content)
            } else {
                data?.content?.run {
                    adapter.addData(this)
                }
            }
            // Loading ends once the rows reach the server total, e.g. pages of 20 and 5 against a
            // total of 25 give 25 >= 25; a null response counts its total as 0 and so ends loading
            // too.
            if (adapter.data.size >= (data?.totalElements?:0)) {
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
        reqErrLiveData.observe(this@StCopierReviewApprovedFragment) {
            ToastUtils.showToast(it)
            adapter.loadMoreModule.loadMoreFail()
        }
        reviewedLiveData.observe(this@StCopierReviewApprovedFragment) { approved ->
            ToastUtils.showToast(getString(if (approved) R.string.application_approved else R.string.application_rejected))
            signalViewModel.stProfileCopyPageTotalsApi()
            loadPage()
        }
    }

    override fun initData() {
        loadPage()
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        arguments?.apply {
            // Falls back to the current type when the key is absent.
            type = getInt("type", type)
        }
    }

    override fun initView() {
        setupLoadMore()
        setupRecyclerView()
    }

    private fun setupLoadMore() {
        adapter.loadMoreModule.run {
            isEnableLoadMoreIfNotFullPage = false
            loadMoreView = LoadMoreFooter()
            setOnLoadMoreListener {
                loadPage(false)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        adapter.addChildClickViewIds(
            R.id.llOfferNo,
            R.id.tvReject,
            R.id.tvApprove
        )
        ViewClickUtils.setNoRepeatItemChildClickListener(adapter) { _, view, position ->
            val itemData = adapter.data.getOrNull(position) as StProfileCopyContentBean? ?: return@setNoRepeatItemChildClickListener
            when (view.id) {
                R.id.llOfferNo -> {
                    // Toggles isExpand on the first copy item only and rebinds the row with the
                    // "refresh" payload instead of a full rebind.
                    itemData.strategyCopyListItem?.run {
                        (firstOrNull() as StrategyCopyListItemBean?)?.run {
                            isExpand = !isExpand
                            adapter.notifyItemChanged(position, "refresh")
                        }
                    }
                }

                // Both buttons share one call, with true only for approve; the id is null when the
                // row has no copy items.
                R.id.tvReject, R.id.tvApprove -> viewModel.stCopierReviewApi(
                    itemData.strategyCopyListItem?.firstOrNull()?.followRequestId, view.id == R.id.tvApprove
                )
            }
        }
    }

    /**
     * true restarts from the first page, while false, used by load-more, fetches the next one.
     */
    fun loadPage(isRefresh: Boolean = true) {
        if (isViewDestroyed()) return
        // type 0 lists the copiers waiting for review, 1 the approved ones, any other type the rejected ones
        viewModel.stProfileCopyPageListApi(isRefresh, when (type) { 0 -> "PENDING"; 1 -> "APPROVED"; else -> "REJECTED" })
    }

}
