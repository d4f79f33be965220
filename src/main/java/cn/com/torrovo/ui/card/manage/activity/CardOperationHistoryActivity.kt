/*
 * Lists the history of operations for one card, with pull-to-refresh, load-more paging and a
 * tap-through to a detail screen. The card id from the intent is set on the ViewModel in
 * `onRestoreData`. `initData2` asks for the first page, and each result arrives through
 * `cardOperationHistoryListLiveData` as a pair of (isRefresh, UiState). `onStateChanged` switches
 * between the loading view and the list, stops the matching refresh or load-more indicator, and
 * submits whatever list the state carries. Later pages are requested from the refresh layout's
 * listeners, which pass `isRefresh` so the result can be matched to the right indicator.
 */
package cn.com.torrovo.ui.card.manage.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.card.CardOperationHistoryItemBean
import cn.com.torrovo.ui.card.manage.vm.CardOperationHistoryViewModel
import unnamed.ActivityCardOperationHistoryBinding
import unnamed.CardOperationHistoryAdapter
import unnamed.DensityUtil
import unnamed.DividerItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ThemeUtils
import unnamed.Tracker
import unnamed.UiState

/**
 * [VCard] 历史操作记录页面
 */
class CardOperationHistoryActivity : BaseMvvmActivity<ActivityCardOperationHistoryBinding, CardOperationHistoryViewModel>() {

    companion object Launcher {
        private const val KEY_CARD_ID = "key_card_id"

        /**
         * 启动
         */
        fun start(context: Context?, cardId: String?) {
            if (context != null) {
                val intent = Intent(context, CardOperationHistoryActivity::class.java)
                // cardId may be null. onRestoreData turns that into an empty string.
                intent.putExtra(KEY_CARD_ID, cardId)

                context.startActivity(intent)
            }
        }

        /**
         * 监听 卡片历史操作记录数据列表UI状态变化
         */
        private fun onStateChanged(target: CardOperationHistoryActivity, pair: Pair<Boolean, UiState<*>>) {
            // The pair's first value tells whether the request was a refresh. Only the Error
            // branch needs it, because Refresh and LoadMore already identify their indicator.
            when (val state = pair.second) {
                is UiState.Loading, is UiState.Empty -> {
                    // Loading and Empty are handled alike, so an empty result keeps the loading
                    // view visible and the list hidden.
                    target.binding.loadingView.visibility = View.VISIBLE
                    target.binding.recyclerView.visibility = View.GONE
                }
                is UiState.Refresh<*> -> {
                    target.binding.loadingView.visibility = View.GONE
                    target.binding.recyclerView.visibility = View.VISIBLE
                    target.binding.refreshLayout.finishRefresh()
                    (state.data as List<CardOperationHistoryItemBean>?)?.let {
                        target.adapter.submitList(it)
                    }
                }
                is UiState.LoadMore<*> -> {
                    target.binding.loadingView.visibility = View.GONE
                    target.binding.recyclerView.visibility = View.VISIBLE
                    target.binding.refreshLayout.finishLoadMore()
                    (state.data as List<CardOperationHistoryItemBean>?)?.let {
                        target.adapter.submitList(it)
                    }
                }
                is UiState.Error<*> -> {
                    target.binding.loadingView.visibility = View.GONE
                    target.binding.recyclerView.visibility = View.VISIBLE

                    // On error, stop whichever indicator started the request. For example, a
                    // failed pull-down passes true and ends the refresh animation.
                    if (pair.first) {
                        target.binding.refreshLayout.finishRefresh()
                    } else {
                        target.binding.refreshLayout.finishLoadMore()
                    }

                    (state.data as List<CardOperationHistoryItemBean>?)?.let {
                        target.adapter.submitList(it)
                    }
                }
                else -> Unit
            }
        }

        /**
         * 监听下拉刷新
         */
        private fun onRefresh(target: CardOperationHistoryActivity, it: RefreshLayout) {
            // true asks the ViewModel for the first page again.
            target.viewModel.requestCardOperationHistory(isRefresh = true)
        }

        /**
         * 监听上拉加载更多
         */
        private fun onLoadMore(target: CardOperationHistoryActivity, it: RefreshLayout) {
            // false asks the ViewModel for the next page after the ones already loaded.
            target.viewModel.requestCardOperationHistory(isRefresh = false)
        }

        /**
         * 创建卡片历史操作记录列表数据适配器
         */
        private fun createAdapter(target: CardOperationHistoryActivity): CardOperationHistoryAdapter {
            return CardOperationHistoryAdapter(target)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        // A null extra becomes an empty string, so the ViewModel always holds a non-null id.
        viewModel.cardId = intent.getStringExtra(KEY_CARD_ID).orEmpty()
    }

    override fun initView() {
        // Adds a 0.5dp divider in a theme-dependent colour between rows.
        binding.recyclerView.addItemDecoration(DividerItemDecoration(
            height = DensityUtil.dp2px(0.5),
            color = ThemeUtils.getAttrColor(this, R.attr.color_c1f1e1e1e_c1fffffff)
        ))
        // Uses a vertical, non-reversed layout.
        binding.recyclerView.layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // This first access creates the lazy adapter. The property being declared further down
        // does not matter, because lazy defers construction.
        binding.recyclerView.adapter = adapter

    }

    /**
     * 卡片历史操作记录数据列表适配器
     */
    private val adapter by lazy { createAdapter(this) }

    override fun onInitListener() {
        // Bound to this activity's lifecycle, so updates stop when the screen is destroyed.
        viewModel.cardOperationHistoryListLiveData.observe(this) { onStateChanged(this@CardOperationHistoryActivity, it) }
    }

    override fun initData2() {
        // Starts the first load. Results arrive through the observer set up in onInitListener,
        // which has to be registered for them to reach the list.
        viewModel.requestCardOperationHistory(isRefresh = true)

        Tracker.track("CardOperationHistoryPage_View")
    }

    override fun onAfterInit() {
        binding.refreshLayout.setOnRefreshListener { onRefresh(this, it) }
        binding.refreshLayout.setOnLoadMoreListener { onLoadMore(this, it) }
        // Tapping a row opens the details screen with that row's bean.
        adapter.setOnItemClickListener(object : CardOperationHistoryAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, bean: CardOperationHistoryItemBean) {
                CardOperationDetailsActivity.start(this@CardOperationHistoryActivity, bean)
            }
        })
    }
}
