/*
 * Shows a paged list in a RecyclerView with a header tip and load-more paging, driven by the view
 * model's LiveData. initView wires the adapter and load-more, and initData requests the first
 * load. Each agentListLiveData emission either replaces the list (pageNum 1, adding the header
 * once) or appends to it, then marks the load-more as complete or ended. Errors show a toast and
 * mark the load as failed. Item child clicks open an info dialog or the settlement web page, and
 * the header's link opens the same dialog.
 */
package cn.com.torrovo.signals.stsignal.center.fragment

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.signals.stsignal.center.vm.StAgentLinkViewModel
import cn.com.torrovo.widget.NoDataView
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import unnamed.LoadMoreFooter
import unnamed.StAgentLinkAdapter
import unnamed.StAgentLinkApprovedHeaderBinding
import unnamed.StAgentLinkListBinding
import unnamed.ToastUtils
import unnamed.UrlConfig
import unnamed.setNoRepeatItemChildClickListener

open class StAgentLinkApprovedFragmentMain<VB: StAgentLinkListBinding,VM: StAgentLinkViewModel>: BaseMvvmFragment<VB,VM>() {

    /**
     * Lazy, so requireContext is first called once the fragment is attached; the empty view shows
     * the no-records message while the list has no items.
     */
    val adapter by lazy {
        StAgentLinkAdapter().apply {
            val noDataView = NoDataView(requireContext())
            noDataView.setHintMessage(getString(R.string.no_records_found))
            setEmptyView(noDataView)
        }
    }
    /**
     * Inflated against the RecyclerView without attaching it; its root is added as the adapter
     * header on the first page-1 result.
     */
    val headerBinding by lazy { StAgentLinkApprovedHeaderBinding.inflate(layoutInflater, binding.recyclerView,false) }
    /**
     * Built once and shared by both info popups, each showInfoDialog call replacing its title and
     * data.
     */
    val dialog by lazy { BottomInfoListDialog.BottomInfoListDialogBuilder(requireActivity()).build() }

    companion object{
        /**
         * Returns the concrete subclass, which is the type the tab container keeps a reference to.
         */
        fun create(): StAgentLinkApprovedFragment= StAgentLinkApprovedFragment()
    }

    override fun initListener() {
        viewModel.agentListLiveData.observe(this){
            // pageNum 1 means a fresh load, so the list is replaced rather than appended. The
            // header is added only while missing, so setupDetailsText runs once per adapter, even
            // across refreshes.
            if(viewModel.pageNum==1){
                adapter.setList(it)
                if(!adapter.hasHeaderLayout()){
                    adapter.addHeaderView(headerBinding.root)
                    setupDetailsText()
                }
            }else{
                // A null result on a later page appends nothing.
                it?.let { adapter.addData(it) }
            }
            // A non-empty page keeps load-more going; a null or empty page ends it, which also
            // covers an empty first page.
            if(!it.isNullOrEmpty()){
                adapter.loadMoreModule.loadMoreComplete()
            }else{
                adapter.loadMoreModule.loadMoreEnd(true)
            }
        }
        viewModel.reqErrLiveData.observe(this){
            ToastUtils.showToast(it)
            adapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun initData() {
        refreshData()
    }

    fun refreshData(isRefresh: Boolean=true){
        // Returns early once the view is destroyed, since the parent container and load-more can
        // call this from outside the view's lifecycle.
        if(isViewDestroyed()){
            return
        }
        // isRefresh is true for a full reload and false from load-more; the page argument is
        // always 1 here, so stAgentLinkPageApi decides which page is loaded.
        viewModel.stAgentLinkPageApi(isRefresh,1)
    }

    override fun initView() {
        setupLoadMore()
        setupRecyclerView()
    }

    fun setupLoadMore() {
        // Load-more does not trigger while the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.loadMoreView = LoadMoreFooter()
        adapter.loadMoreModule.setOnLoadMoreListener { refreshData(false) }
    }

    private fun setupRecyclerView(){
        binding.recyclerView.adapter=adapter
        binding.recyclerView.overScrollMode=View.OVER_SCROLL_NEVER
        // Only these two child ids are registered, so the when below handles exactly these clicks.
        adapter.addChildClickViewIds(R.id.tvPercentageKey,R.id.tvSettlement)
        adapter.setNoRepeatItemChildClickListener{ _, view, _ ->
            when(view.id){
                R.id.tvPercentageKey->{
                    showInfoDialog(arrayListOf(HintLocalData(getString(R.string.when_you_earn_a_based_agreed_upon_ratio))),getString(R.string.agent_fee_percentage))
                }
                R.id.tvSettlement->{
                    NewHtmlActivity.startPage(requireContext(),UrlConfig.getSettlementUrl())
                }
            }
        }
    }

    private fun showInfoDialog(list:List<HintLocalData>?,title:String){
        dialog.setTitle(title).setDataList(list).show()
    }

    /**
     * Open so that subclasses can restyle the tip after it is built; it runs only when the header
     * is first added.
     */
    open fun setupDetailsText(){
        headerBinding.tvTip.apply {
            val builder = SpannableStringBuilder().apply {
                append(getString(R.string.let_the_agent_make_money))
                val clickSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        showInfoDialog(arrayListOf(HintLocalData(getString(R.string.grow_your_copiers_with_agent_link),getString(R.string.connect_with_agents_share_extra_effort))),getString(R.string.details))
                    }

                    // Removes the underline and colors the clickable label.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = false
                        ds.color = requireContext().getColor(R.color.c007fff)
                    }
                }
                // start records where the label begins, so only the appended details text becomes
                // clickable, not the leading sentence.
                val start = length
                append(getString(R.string.details))
                setSpan(clickSpan, start, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
            // The builder is copied into an immutable SpannedString before it is shown.
            text = SpannedString(builder)
            // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the
            // transparent highlight hides the press highlight.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = requireContext().getColor(R.color.transparent)
        }
    }
}
