/*
 * Shows a paged list of agent link requests in which each row can be approved or rejected, and
 * explains the labelled figures in a bottom hint dialog. initView sets up load-more and the row
 * click handlers, and initData asks for the first page through refreshData. The LiveData observers
 * in initListener then fill the adapter: page 1 replaces the rows and adds the header once, and
 * later pages are appended. After an approve or reject result, the activity-scoped signal view
 * model refreshes its totals and this list reloads from the start.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.strategy.AgentListBean
import cn.com.torrovo.signals.stsignal.center.vm.StAgentLinkViewModel
import cn.com.torrovo.signals.stsignal.center.vm.StSignalCenterViewModel
import cn.com.torrovo.widget.NoDataView
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import unnamed.AgentLinkAdapter
import unnamed.FragmentRecyclerBinding
import unnamed.LoadMoreFooter
import unnamed.StAgentLinkHeaderBinding
import unnamed.ToastUtils
import unnamed.ViewClickUtils

open class StAgentLinkPendingFragmentMain<VB : FragmentRecyclerBinding,VM : StAgentLinkViewModel> : BaseMvvmFragment<VB, VM>() {

    companion object {
        fun newInstance() = StAgentLinkPendingFragment()
    }

    /**
     * Scoped to the activity, so it is shared with the other fragments there; review results call
     * it to refresh totals, and approvals also refresh its agent link list.
     */
    val signalViewModel by activityViewModels<StSignalCenterViewModel>()

    /**
     * Lazy, so requireContext only runs on first use after attach; the NoDataView appears whenever
     * the adapter holds no rows.
     */
    val adapter by lazy {
        AgentLinkAdapter().apply {
            setEmptyView(NoDataView(requireContext()).apply {
                setHintMessage(getString(R.string.no_records_found))
            })
        }
    }

    /**
     * Inflated against the recycler view for its layout params but not attached, because the
     * adapter adds it as a header view.
     */
    val headerBinding by lazy {
        StAgentLinkHeaderBinding.inflate(layoutInflater, binding.recyclerView, false)
    }

    /**
     * Built once on first use and reused for every hint; showHintDialog only swaps its title and
     * entries.
     */
    private val hintDialog by lazy {
        BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity()).build()
    }

    override fun initListener() = viewModel.run {
        agentListLiveData.observe(this@StAgentLinkPendingFragmentMain) { list ->
            if (pageNum == 1) {
                adapter.setList(list)
                // The header check stops a reload of page 1 from adding the header and rebuilding
                // its text again.
                if (!adapter.hasHeaderLayout()) {
                    adapter.addHeaderView(headerBinding.root)
                    setupDetailsText()
                }
            } else {
                list?.run {
                    adapter.addData(this)
                }
            }
            // A null or empty page is taken as the end of the list, so load-more stops asking for
            // pages.
            if (list.isNullOrEmpty()) {
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
        reqErrLiveData.observe(this@StAgentLinkPendingFragmentMain) {
            ToastUtils.showToast(it)
            // Marks the pending load-more as failed so the footer leaves its loading state.
            adapter.loadMoreModule.loadMoreFail()
        }
        rejectLiveData.observe(this@StAgentLinkPendingFragmentMain) {
            ToastUtils.showToast(getString(R.string.application_rejected))
            // A rejection refreshes only the totals and this list, while an approval below also
            // reloads page 1 of the signal view model's agent link list.
            signalViewModel.stAgentLinkTotalsApi()
            refreshData()
        }
        approveLiveData.observe(this@StAgentLinkPendingFragmentMain) {
            ToastUtils.showToast(getString(R.string.application_approved))
            signalViewModel.refreshAgentLinkList(1)
            signalViewModel.stAgentLinkTotalsApi()
            refreshData()
        }
    }

    override fun initData() {
        refreshData()
    }

    override fun initView() {
        setupLoadMore()
        setupRecyclerView()
    }

    private fun setupLoadMore() {
        adapter.loadMoreModule.run {
            // With this off, load-more is not triggered when the first page does not fill the
            // screen.
            isEnableLoadMoreIfNotFullPage = false
            loadMoreView = LoadMoreFooter()
            setOnLoadMoreListener {
                // false asks for the next page instead of reloading from the start.
                refreshData(false)
            }
        }
    }

    private fun setupRecyclerView() {
        binding.recyclerView.adapter = adapter
        binding.recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // Only taps on these child views reach the listener below.
        adapter.addChildClickViewIds(
            R.id.tvPercentageKey,
            R.id.tvPotentialClientKey,
            R.id.tvReject,
            R.id.tvApprove
        )
        ViewClickUtils.setNoRepeatItemChildClickListener(adapter) { _, view, position ->
            val itemData = adapter.data.getOrNull(position) as AgentListBean? ?: return@setNoRepeatItemChildClickListener
            when (view.id) {
                // Each of the two key labels opens the hint dialog with a single explanatory
                // entry.
                R.id.tvPercentageKey -> {
                    arrayListOf(
                        HintLocalData(getString(R.string.when_you_earn_a_based_agreed_upon_ratio))
                    ).also { list ->
                        showHintDialog(list, getString(R.string.agent_fee_percentage))
                    }
                }

                R.id.tvPotentialClientKey -> {
                    arrayListOf(
                        HintLocalData(getString(R.string.it_is_an_indicating_please_as_directly_correlated))
                    ).also { list ->
                        showHintDialog(list, getString(R.string.potential_client_base))
                    }
                }

                R.id.tvReject -> {
                    // Only the request id is sent; the outcome arrives through rejectLiveData or
                    // approveLiveData, which reload the list.
                    viewModel.stAgentLinkRejectApi(itemData.agentRequestId)
                }

                R.id.tvApprove -> {
                    viewModel.stAgentLinkApproveApi(itemData.agentRequestId)
                }

            }
        }
    }

    /**
     * Called with true by initData and after reviews, and with false by load-more; the guard drops
     * calls that arrive after the view is gone.
     */
    fun refreshData(isRefresh: Boolean = true) {
        if (isViewDestroyed()) return
        viewModel.stAgentLinkPageApi(isRefresh, 0)
    }

    private fun showHintDialog(list: List<HintLocalData>, title: String) {
        hintDialog.setTitle(title).setDataList(list).showDialog()
    }

    /**
     * Open so that a subclass can supply its own header text; it runs once, when the header is
     * first added.
     */
    open fun setupDetailsText() {
        headerBinding.tvDetails.text = SpannableStringBuilder().apply {
            append(getString(R.string.let_the_agent_make_money))
            // start and end bound the span to the appended details word only, so only that part of
            // the text is tappable.
            val start = length
            append(getString(R.string.details))
            val end = length
            setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    arrayListOf(
                        HintLocalData(
                            getString(R.string.grow_your_copiers_with_agent_link),
                            getString(R.string.connect_with_agents_share_extra_effort)
                        )
                    ).also { list ->
                        showHintDialog(list, getString(R.string.details))
                    }
                }

                // Keeps the link look but drops the underline and paints it in c007fff.
                override fun updateDrawState(paint: TextPaint) {
                    super.updateDrawState(paint)
                    paint.isUnderlineText = false
                    paint.color = requireContext().getColor(R.color.c007fff)
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }.run { SpannedString(this) }

        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the pressed background.
        headerBinding.tvDetails.movementMethod = LinkMovementMethod.getInstance()
        headerBinding.tvDetails.highlightColor = requireContext().getColor(R.color.transparent)
    }

}
