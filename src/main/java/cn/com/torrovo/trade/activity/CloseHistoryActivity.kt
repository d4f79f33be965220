/*
 * Shows the close history of one position: a summary header on top of a list of partial-close
 * records. onRestoreData copies the order number, open time and portfolio id from the intent into
 * the view model. initView shows the empty view and attaches the lazily built adapter with its
 * header. onInitListener observes closedHistoryLiveData, so each emitted ClosedHistoryBean goes
 * through bindHistory, which fills the header and replaces the list. initData2 asks the view model
 * for the history. Item clicks either expand a record or copy its deal id.
 */
package cn.com.torrovo.trade.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.trade.ClosedHistoryBean
import cn.com.torrovo.data.trade.PartyCloseItemBean
import cn.com.torrovo.trade.model.CloseHistoryViewModel
import unnamed.ActivityCloseHistoryBinding
import unnamed.BaseListAdapter
import unnamed.HeaderCloseHistoryBinding
import unnamed.PartyCloseAdapter
import unnamed.copyText
import unnamed.formatByCurrency
import unnamed.formatWithSeparator
import unnamed.ifNull
import unnamed.setOnItemChildClickNoRepeat

class CloseHistoryActivity : BaseMvvmActivity<ActivityCloseHistoryBinding, CloseHistoryViewModel>() {

    private val shapeDrawableOne: Drawable? by lazy {
        createShapeDrawableOne()
    }

    private val shapeDrawableTwo: Drawable? by lazy {
        createShapeDrawableTwo()
    }

    private fun createShapeDrawableOne(): Drawable? {
        return ContextCompat.getDrawable(
            this,
            R.drawable.shape_c1f00c79c_r100
        )
    }

    private fun createShapeDrawableTwo(): Drawable? {
        return ContextCompat.getDrawable(
            this,
            R.drawable.shape_c1fe35728_r100
        )
    }

    val adapter: PartyCloseAdapter by lazy {
        createAdapter()
    }

    private fun createAdapter(): PartyCloseAdapter {
        return PartyCloseAdapter()
    }

    val headerBinding: HeaderCloseHistoryBinding by lazy {
        inflateHeaderBinding()
    }

    private fun inflateHeaderBinding(): HeaderCloseHistoryBinding {
        return HeaderCloseHistoryBinding.inflate(
            layoutInflater
        )
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)

        // With no extras bundle the three view model fields keep their previous values; a single
        // missing key becomes an empty string.
        intent.getExtras()?.let { bundle ->
            viewModel.positionId = bundle.getString("param_order_number", "")
            viewModel.openTime = bundle.getString("param_order_open_time", "")
            viewModel.portfolioId = bundle.getString("param_order_portfolio_id", "")
        }
    }

    override fun initView() {
        binding.toolbarView.setTitle(getString(R.string.close_history))
        // The empty view starts visible and is hidden only when a non-empty list is bound or when
        // the view model calls the callback passed in initData2.
        binding.emptyView.setVisibility(View.VISIBLE)
        setupRecyclerView()
    }

    override fun onInitListener() {
        super.onInitListener()

        viewModel.closedHistoryLiveData.observe(this) { closedHistoryBean ->
            onClosedHistoryChanged(closedHistoryBean)
        }
    }

    override fun initData2() {
        super.initData2()
        // The lambda hides the empty view whenever the view model invokes it, whether or not the
        // list has rows.
        viewModel.tradeListCloseHistory {
            hideEmptyState()
        }
    }

    private fun hideEmptyState() {
        binding.emptyView.setVisibility(View.GONE)
    }

    private fun setupRecyclerView() {
        binding.recyclerView.setLayoutManager(
            WrapContentLinearLayoutManager(
                this
            )
        )
        binding.recyclerView.setAdapter(adapter)
        // Because of this header, adapter rows are shifted by headerLayoutCount compared with data
        // indexes, which onItemChildClick has to allow for.
        adapter.addHeaderView(headerBinding.getRoot())
        adapter.setOnItemChildClickNoRepeat { baseAdapter: BaseListAdapter<*>, view: View, position: Int ->
            onItemChildClick(
                baseAdapter,
                view,
                position
            )
        }
    }

    private fun onItemChildClick(
        adapter: BaseListAdapter<*>,
        view: View,
        position: Int
    ) {
        // position indexes the data list, with the header excluded. An out-of-range position ends
        // the click here, before either branch runs.
        val item = this.adapter.data.getOrNull(
            position
        ) as PartyCloseItemBean? ?: return
        val viewId = view.getId()
        if (viewId == R.id.titleClickView) {
            adapter.data.get(position)?.let { data ->
                data as PartyCloseItemBean
                data.isExpand = !data.isExpand
                // Converts the data index to an adapter row. With one header, data item 0 is row
                // 1, so notifying position alone would redraw the wrong row.
                adapter.notifyItemChanged(position + adapter.headerLayoutCount)
            }
        } else if (viewId == R.id.tvDealNum) {
            item.tradeDealId.copyText(
                getString(R.string.number_copied)
            )
        }
    }

    private fun onClosedHistoryChanged(closedHistoryBean: ClosedHistoryBean?) {
        bindHistory(closedHistoryBean)
    }

    fun bindHistory(closedHistoryBean: ClosedHistoryBean?) {

        // A null bean changes nothing: the header keeps its old text and the empty view stays as
        // it was.
        closedHistoryBean ?: return

        bindSummary(closedHistoryBean)

        // The summary is rebound on every emission, but the list is replaced only when
        // partCloseList is non-empty. A null or empty list leaves the previous rows and the empty
        // view unchanged.
        closedHistoryBean.partCloseList?.let { partCloseList ->
            if (partCloseList.isEmpty()) {
                return@let
            }
            hideEmptyState()
            adapter.setList(partCloseList)
        }
    }

    fun bindSummary(closedHistoryBean: ClosedHistoryBean) {
        headerBinding.tvSymbol.text = closedHistoryBean.baseSymbol.ifNull()
        // A null volume shows "--" before the lots label, so 0.5 reads "0.5 <lots>" and null reads
        // "-- <lots>".
        headerBinding.tvClosedVolume.text = "${closedHistoryBean.closedVolume ?: "--"} ${getString(R.string.lots)}"
        headerBinding.tvRemainedVolume.text = "${closedHistoryBean.remainedVolume ?: "--"} ${getString(R.string.lots)}"
        // The PnL is formatted for viewModel.currencyType, with "--" when it is null. The currency
        // type is appended after a space, and the whole string is passed through
        // formatWithSeparator(" ").
        headerBinding.tvClosePnl.text = "${
            closedHistoryBean.closePnl?.let { closePnl ->
                closePnl.formatByCurrency(
                    viewModel.currencyType
                )
            }.ifNull(
                "--"
            )
        } ${viewModel.currencyType}".formatWithSeparator(
            " "
        )
        headerBinding.tvCloseNetPnl.text = "${
            closedHistoryBean.closeNetPnl?.let { closeNetPnl ->
                closeNetPnl.formatByCurrency(
                    viewModel.currencyType
                )
            }.ifNull(
                "--"
            )
        } ${viewModel.currencyType}".formatWithSeparator(
            " "
        )
    }

    override fun onAfterInit() {
        super.onAfterInit()
    }
}
