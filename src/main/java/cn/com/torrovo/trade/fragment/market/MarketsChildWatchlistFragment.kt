/*
 * Shows the user's watchlist inside the markets screen as a row of tabs: an All page, plus one
 * page per group cached in viewModel.collectGroup, all held in a ViewPager2. When nothing is
 * collected, it shows a recommendation list instead, or the empty view if there are no
 * recommendations. Data arrives three ways: initData either regroups the already loaded shared
 * list or requests products, the view model's eventFlow reports request results, and EventBus
 * events report login, account, sort, mode and collection changes. Every path that rebuilds the
 * tabs goes through refreshTabs, which compares the group titles with titles and checks
 * needsRefresh to decide whether the pages and the pager adapter must be recreated. The fragment
 * registers with EventBus in onRestoreData and unregisters on account switch, logout reset and
 * onDestroy.
 */
package cn.com.torrovo.trade.fragment.market

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.page.user.login.LoginActivity
import cn.com.torrovo.trade.activity.ManageSymbolsActivity
import cn.com.torrovo.trade.viewmodel.MarketsWatchlistViewModel
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.EmptyViewBinding
import org.greenrobot.eventbus.EventBus
import unnamed.FragmentWatchlistBinding
import unnamed.IndicatorStyle
import unnamed.LocaleManager
import unnamed.DensityUtil
import unnamed.ShareMarketManager
import unnamed.SortDialog
import org.greenrobot.eventbus.Subscribe
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.TradeGuard
import unnamed.UserSession
import unnamed.ViewClickUtils
import unnamed.WatchlistAdapter
import unnamed.WatchlistUpdater
import unnamed.TabHelper
import unnamed.ifNull

/**
 * 市场 - 自选子页面
 */
class MarketsChildWatchlistFragment : BaseMvvmFragment<FragmentWatchlistBinding, MarketsWatchlistViewModel>() {
    // TAB标题列表
    val titles: MutableList<String> = mutableListOf()

    // 每个TAB对应的Fragment
    var pageFragments: MutableList<Fragment> = mutableListOf()

    // 标志位：指示是否需要重新创建TAB
    var needsRefresh = true

    /**
     * Both the adapter and the guard are built on first access. attachGuard, called from initView,
     * reads both and registers the guard with the adapter.
     */
    private val watchlistAdapterLazy = lazy { WatchlistAdapter(this) }
    private val watchlistAdapter: WatchlistAdapter get() = watchlistAdapterLazy.value
    private val tradeGuardLazy = lazy { TradeGuard(this) }
    private val tradeGuard: TradeGuard get() = tradeGuardLazy.value

    /**
     * Each page selection reports a filter click to the view model, whatever caused the page to
     * change.
     */
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // 上报神策数据
            viewModel.sensorsMarketsFilterClick()
        }
    }

    /**
     * A non-empty shared list means products are already loaded, so it only regroups and redraws.
     * Otherwise it requests products with the loading view shown, and the result comes back
     * through eventFlow.
     */
    override fun initData() {
        if (ShareMarketManager.getTempList().isNotEmpty()) {
            // Step 1: 从商品分组列表中整理出自选Symbol列表
            viewModel.handelCollectSymbolListMapGroup()
            // Step 2: 根据自选Symbol列表，刷新自选TAB界面
            refreshTabs(false)
        } else {
            // Step: 加载商品分组和Symbol列表
            requestGoodsData(false)
        }
    }

    /**
     * The sort header ignores repeat clicks within 500 ms. The scroll button moves the tab row to
     * its last tab.
     */
    override fun onAfterInit() {
        // 排序点击
        ViewClickUtils.clickNoRepeat(binding.header.sortTitle, 500L) { onSortClick(it) }
        // 滚动到最后一个TAB的按钮点击
        binding.scrollToEndButton.setOnClickListener { onScrollToEndClick(it) }
    }

    /**
     * Registration is checked first because greenrobot EventBus throws when the same subscriber is
     * registered twice.
     */
    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun initView() {
        // The header label is always the change label; only its icon reflects the sort mode.
        binding.header.sortTitle.text = getString(R.string.chg)
        updateSortIcon()

        if (LocaleManager.isArabic()) binding.directionIcon.scaleX = -1f

        // Mode 0 shows a single price column and mode 1 shows sell and buy columns. Any other
        // value leaves the layout defaults. The trade_switch_mode events repeat the same switch
        // later.
        when (SpManager.getTradeSwitchMode()) {
            0 -> {
                binding.header.sellTitle.visibility = View.GONE
                binding.header.buyTitle.visibility = View.GONE
                binding.header.priceTitle.visibility = View.VISIBLE
            }
            1 -> {
                binding.header.sellTitle.visibility = View.VISIBLE
                binding.header.buyTitle.visibility = View.VISIBLE
                binding.header.priceTitle.visibility = View.GONE
            }
        }

        attachGuard()

        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun initListener() {
        super.initListener()

        // 商品数据返回结果监听
        lifecycleScope.launch {
            // collectLatest cancels an unfinished handler when a newer value arrives. Values that
            // are not a DataEvent are skipped.
            viewModel.eventFlow.collectLatest { value ->
                val event = value as? DataEvent ?: return@collectLatest
                when (event.tag) {
                    // 没有自选数据
                    "optional_no_data" -> {
                        // 隐藏加载
                        dismissLoading()
                        // 显示没有数据界面
                        showNoData()

                        // 商品获取结束
                        EventBus.getDefault().post("watchlist_data_goods_success")
                    }

                    // 空数据推荐数据
                    "event_tag_optional_recommend" -> {
                        // Without product groups the event is dropped, the loading view stays up
                        // and no success broadcast is sent.
                        if (ShareMarketManager.getProductGroups().isEmpty()) {
                            return@collectLatest
                        }
                        // 隐藏加载
                        dismissLoading()
                        // 显示推荐界面
                        loadRecommendList()

                        // 商品获取结束
                        EventBus.getDefault().post("watchlist_data_goods_success")
                    }

                    // 自选数据
                    "event_tag_refresh_optional_adapter" -> {
                        // Only a literal true asks refreshTabs to post its success event; null or
                        // a non-Boolean payload counts as false.
                        val needGoodsRefresh = (event.data as? Boolean) == true
                        if (ShareMarketManager.getProductGroups().isEmpty()) {
                            return@collectLatest
                        }

                        // 刷新 Tab
                        refreshTabs(needGoodsRefresh)

                        // 商品获取结束
                        EventBus.getDefault().post("watchlist_data_goods_success")
                    }
                }
            }
        }
    }

    fun scrollToCurrentTab() {
        // Nothing happens while there are no titles or the fragment is not resumed. The post
        // defers the overflow check until the tab row has laid out, so child positions are
        // measured.
        if (titles.isNotEmpty() && isResumed) {
            // 布局完成后更新TAB溢出提示
            binding.tabLayout.post { updateScrollArrows() }
        }
    }

    fun reloadData() {
        // requestNum is reset to 1 before the request. Passing true skips showLoadingView, and the
        // flag is forwarded to the view model call.
        viewModel.requestNum = 1
        requestGoodsData(true)
    }

    /**
     * 刷新tabs
     * @param state 为true时刷新完成后发送自选商品获取成功事件
     */
    fun refreshTabs(state: Boolean) {
        // 如果当前自选为空,显示推荐列表
        if (ShareMarketManager.getTempList().isEmpty()) {
            // With an empty shared list, this shows recommendations (or the empty view when there
            // are none) and leaves the existing tabs untouched.
            dismissLoading()
            loadRecommendList()
            return
        }

        hideEmptyView()
        showWatchlistContent()

        // 隐藏加载
        dismissLoading()

        // 保存当前的本地收藏分组title列表
        val currentCollectGroupTitles = mutableListOf<String>()
        // Expected titles are All followed by each translated group key, in collectGroup's
        // iteration order.
        currentCollectGroupTitles.add(getString(R.string.all))
        viewModel.collectGroup.forEach { entry ->
            // 这里只取key，注意entry.key
            val key = entry.key
            val list = entry.value
            currentCollectGroupTitles.add(ShareMarketManager.translateCategory(requireContext(), key.ifNull()))
        }

        // 标题列表是否发生变化
        val fragmentsChanged = currentCollectGroupTitles != titles

        // 标题变化或需要刷新时，清空当前的TAB
        if (fragmentsChanged || needsRefresh) {
            // Setting the flag here makes the adapter setup below run. For example, groups going
            // from [A] to [A, B] change the titles from [All, A] to [All, A, B], so every page is
            // dropped and rebuilt.
            needsRefresh = true
            pageFragments.clear()
            titles.clear()
            binding.tabLayout.removeAllViews()
        }

        // 初始化第一个ALL
        if (pageFragments.isEmpty()) {
            // After a clear, All is always page 0; the removal handling relies on this when it
            // selects tab 0.
            pageFragments.add(WatchlistAllItemFragment())
            titles.add(getString(R.string.all))
        }

        // 遍历本地收藏分组列表，添加到fragments中
        if (pageFragments.size <= 1) {
            // Group pages are added only when just All is present. So when the titles are
            // unchanged and needsRefresh is false, the existing fragments are kept instead of
            // gaining duplicates.
            for (entry in viewModel.collectGroup.entries) {
                // 这里只取key，注意entry.key
                val key = entry.key
                val list = entry.value
                // 传入分类名
                pageFragments.add(WatchlistItemFragment.newInstance(key))
                // 这里只取key，注意entry.key
                val title = ShareMarketManager.translateCategory(requireContext(), key.ifNull())
                titles.add(title)
            }
        }

        // 只有在需要刷新时才设置viewPager的adapter
        if (needsRefresh) {
            // 初始化ViewPager2和其适配器
            TabHelper.setupViewPager(binding.viewPager, pageFragments, titles, childFragmentManager, this)
            // 绑定TabLayout和ViewPager2
            TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, titles, IndicatorStyle.LINE_INDICATOR)

            // 更新TAB溢出提示
            scrollToCurrentTab()
        }
        // The flag is cleared after every pass, so the next call rebuilds only when the titles
        // change or an event sets the flag again.
        needsRefresh = false

        // 分类tab列表，数据刷新完毕后push
        if (state) {
            // This is posted only when the caller passed true. Of the callers shown, only the
            // eventFlow refresh event with a true payload does that.
            EventBus.getDefault().post("market_watchlist_goods_success")
        }
    }

    /**
     * Empties the cached groups, pages and titles, then rebinds the pager and tab row to the empty
     * lists; needsRefresh is left as it was.
     */
    fun clearTabs() {
        viewModel.collectGroup.clear()
        pageFragments.clear()
        titles.clear()
        binding.tabLayout.removeAllViews()
        TabHelper.setupViewPager(binding.viewPager, pageFragments, titles, childFragmentManager, this)
        TabHelper.bindTabLayout(binding.tabLayout, binding.viewPager, titles, IndicatorStyle.LINE_INDICATOR)
    }

    fun showNoData() {
        // A non-null parent means the stub has not been inflated yet, so the listener is attached
        // only before the first inflation. Making the stub visible below inflates it and runs the
        // listener once.
        if (binding.emptyStub.parent != null) {
            binding.emptyStub.setOnInflateListener { _, inflated ->
                val stubBinding = EmptyViewBinding.bind(inflated)
                stubBinding.noDataView.setBackgroundColor(
                    ThemeUtils.getAttrColor(
                        requireContext(),
                        R.attr.mainLayoutBg
                    )
                )
                stubBinding.noDataView.setHintMessage(getString(R.string.no_symbols))
                stubBinding.noDataView.setBottomBtnText(getString(R.string.add_symbols))
                // Logged-out users go to login, and logged-in users with no product groups get no
                // action. Otherwise ManageSymbolsActivity opens through the guard's callback, or
                // directly when intercept returns false.
                stubBinding.noDataView.setBottomBtnViewClickListener {
                    if (!UserSession.isLoggedIn()) {
                        openActivity(LoginActivity::class.java)
                    } else {
                        if (ShareMarketManager.getProductGroups().isEmpty()) {
                            return@setBottomBtnViewClickListener
                        }
                        val guarded = tradeGuard.intercept {
                            openActivity(ManageSymbolsActivity::class.java)
                        }
                        if (!guarded) {
                            openActivity(ManageSymbolsActivity::class.java)
                        }
                    }
                }
            }
        }
        binding.emptyStub.visibility = View.VISIBLE
    }

    /**
     * With no recommendations this falls back to the empty view. Otherwise it hides the tab
     * content and shows a copy of the view model's list.
     */
    private fun loadRecommendList() {
        if (viewModel.recommendList.isEmpty()) {
            showNoData()
            return
        }
        hideEmptyView()
        binding.recommendView.visibility = View.VISIBLE
        binding.contentLayout.visibility = View.GONE
        val recommendList = ArrayList<ShareProductData>()
        recommendList.addAll(viewModel.recommendList)
        binding.recommendView.showRecommendations(recommendList, true)
        binding.recommendView.setAddButtonListener { recommendSymbolsList -> onAddSymbols(recommendSymbolsList) }
    }

    /**
     * Same gate as the empty view's add button. An empty selection does nothing, logged-out users
     * go to login, and with no product groups nothing happens. Then the guard decides whether
     * addSymbolsDirect runs as its callback or addToWatchlist runs immediately.
     */
    private fun onAddSymbols(list: ArrayList<ShareProductData>) {
        if (list.isEmpty()) return
        if (!UserSession.isLoggedIn()) {
            openActivity(LoginActivity::class.java)
            return
        }
        if (ShareMarketManager.getProductGroups().isEmpty()) return
        val guarded = tradeGuard.intercept { addSymbolsDirect(list) }
        if (!guarded) addToWatchlist(list)
    }

    private fun addSymbolsDirect(list: ArrayList<ShareProductData>) {
        addToWatchlist(list)
    }

    private fun addToWatchlist(list: ArrayList<ShareProductData>) {
        // WatchlistUpdater receives a copy with 1 as its first argument, and the original
        // selection is then reported to analytics.
        val startList = ArrayList<ShareProductData>()
        startList.addAll(list)
        WatchlistUpdater.update(1, startList)
        viewModel.sensorsWatchlistAddClickClick(list)
    }

    private fun showWatchlistContent() {
        binding.recommendView.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    private fun requestGoodsData(isGoodsSuccess: Boolean) {
        // On first loads the loading view appears even when the login check below returns without
        // making a request. Logged-in users without an account use the product list call; others
        // use the account product call.
        if (!isGoodsSuccess) showLoadingView()
        if (!UserSession.isLoggedIn()) return
        if (!UserSession.hasAccount()) {
            viewModel.prodListApi(isGoodsSuccess)
        } else {
            viewModel.accountProductMyApi(isGoodsSuccess)
        }
    }

    private fun attachGuard() {
        watchlistAdapter.register(tradeGuard)
    }

    private fun updateSortIcon(mode: Int? = null) {
        // With no argument the stored sort mode is used. Mode 1 picks the down icon, 2 the up
        // icon, and anything else, including 0, the unsorted icon.
        val current = mode ?: SpManager.getSortMode()
        val attr = when (current) {
            1 -> R.attr.imgDownSort
            2 -> R.attr.imgUpSort
            else -> R.attr.imgNotSort
        }
        val drawable = ContextCompat.getDrawable(requireContext(), ThemeUtils.getAttrResId(requireContext(), attr))
        val arrow = binding.header.sortTitle
        val rtl = LocaleManager.isArabic()
        // In Arabic the icon sits on the left of the title, otherwise on the right.
        arrow.setCompoundDrawablesWithIntrinsicBounds(if (rtl) drawable else null, null, if (rtl) null else drawable, null)
    }

    private fun onSortClick(v: View) {
        // 弹窗选择排序方式，回调中更新图标
        SortDialog.show { mode ->
            applySortMode(mode)
        }
    }

    private fun applySortMode(mode: Int) {
        updateSortIcon(mode)
    }

    private fun updateScrollArrows() {
        // The arrow shows when the tab row's child at the last title index lies off screen: its
        // left edge below 0 in Arabic, or its right edge past the screen width otherwise. For
        // example, with a screen width of 1080 a right edge of 1200 shows it. A missing child
        // counts as 0, which hides the arrow in both layouts.
        val view = binding.tabLayout.getChildAt(titles.size - 1)
        if (LocaleManager.isArabic()) {
            if ((view?.left ?: 0) < 0) binding.tabsOverflowIndicator.visibility = View.VISIBLE
            else binding.tabsOverflowIndicator.visibility = View.GONE
        } else {
            if ((view?.right ?: 0) > DensityUtil.getScreenWidth()) binding.tabsOverflowIndicator.visibility = View.VISIBLE
            else binding.tabsOverflowIndicator.visibility = View.GONE
        }
    }

    private fun onScrollToEndClick(v: View) {
        // The click is tracked whether or not any tab exists. When titles exist, the row scrolls
        // to the last index without selecting that tab.
        if (titles.isEmpty()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        binding.tabLayout.setScrollPosition(titles.size - 1, 0f, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * DataEvent 类型的事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(event: DataEvent) {
        when (event.tag) {
            "login_error_of_token" -> {
                needsRefresh = true
            }
            "trade_market_change_index" -> {
                // Watchlist tab switch command
                val pair = event.data as Pair<*, *>
                // The payload is a Pair of page title and tab index and is ignored unless it
                // targets the watchlist page. The index must also fit titles: with four titles,
                // index 3 is selected and index 4 is ignored.
                if (pair.first != getString(R.string.watchlist)) return
                val index = pair.second as Int
                if (titles.size - 1 < index) return
                // Posted so the selection happens after any pending layout of the tab row.
                binding.tabLayout.post { selectTab(index) }
            }
            "optional_product_list_add_success" -> {
                showWatchlistContent()
                // The toast appears only while this fragment is resumed and not hidden.
                if (isResumed && !isHidden) {
                    ToastUtils.showToast(getString(R.string.added_to_watchlist))
                }
            }
            "trade_sort_change_hand" -> {
                val pair = event.data as Pair<*, *>
                if (pair.first != getString(R.string.watchlist)) return
                val mode = pair.second as Int
                updateSortIcon(mode)
                // Modes 0, 1 and 2 become the none, down and up broadcasts for the watchlist
                // pages. Any other value only resets the icon to unsorted.
                when (mode) {
                    0 -> EventBus.getDefault().post("trade_sort_change_none_watchlist")
                    1 -> EventBus.getDefault().post("trade_sort_change_down_watchlist")
                    2 -> EventBus.getDefault().post("trade_sort_change_up_watchlist")
                    else -> {}
                }
            }
            "watchlist_add_or_remove_loading" -> {
                // A non-Boolean payload is ignored. A show request is honoured only while visible,
                // but a hide request always runs, so a dialog opened earlier is closed even after
                // the fragment goes to the background.
                val shouldShow = event.data as? Boolean ?: return
                if (isResumed && !isHidden) {
                    if (shouldShow) showDialog() else hideLoading()
                } else if (!shouldShow) {
                    hideLoading()
                }
            }
            "market_collect_symbol_change" -> onCollectSymbolChange(event)
        }
    }

    /**
     * 字符串类型的事件处理
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        when (tag) {
            "data_success_goods" -> {
                // A finished product load elsewhere triggers a reload without the loading view.
                reloadData()
            }
            "trade_switch_mode_buysell" -> {
                binding.header.sellTitle.visibility = View.VISIBLE
                binding.header.buyTitle.visibility = View.VISIBLE
                binding.header.priceTitle.visibility = View.GONE
            }
            "trade_switch_mode_classic" -> {
                binding.header.sellTitle.visibility = View.GONE
                binding.header.buyTitle.visibility = View.GONE
                binding.header.priceTitle.visibility = View.VISIBLE
            }
            "login_error_change_of_group" -> {
                needsRefresh = true
            }
            "switch_account", "after_logout_reset" -> {
                // Flags a rebuild for the next refresh and stops receiving events; onRestoreData
                // is the only place here that registers again.
                needsRefresh = true
                EventBus.getDefault().unregister(this)
            }
        }
    }

    private fun selectTab(index: Int) {
        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(index))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
    }

    private fun showLoadingView() {
        binding.loadingView.visibility = View.VISIBLE
    }

    private fun dismissLoading() {
        binding.loadingView.visibility = View.GONE
    }

    /**
     * 收藏分组变化
     */
    fun onCollectSymbolChange(event: DataEvent) {
        // An empty shared list wipes all tabs. Loading is shown explicitly because reloadData
        // requests with true, and that skips showLoadingView.
        if (ShareMarketManager.getTempList().isEmpty()) {
            clearTabs()
            showLoadingView()
            reloadData()
            return
        }
        // The payload must be a Pair of an operation name and a non-empty list. Anything else ends
        // the handler without posting watchlist_data_add_or_remove.
        val pair = event.data as? Pair<*, *> ?: return
        val method = pair.first as? String
        val tempList = pair.second as? ArrayList<*>
        if (tempList == null || tempList.isEmpty()) return

        when (method) {
            "insert" -> {
                // Insert also switches from recommendations or the empty view back to the tab
                // content; sort leaves the visible content alone.
                viewModel.handelCollectSymbolListMapGroup()
                refreshTabs(false)
                showWatchlistContent()
                hideEmptyView()
            }

            "sort" -> {
                viewModel.handelCollectSymbolListMapGroup()
                refreshTabs(false)
            }

            else -> {
                // Each removed item is dropped from its cached group. Once a group becomes empty,
                // the All tab (index 0) is selected, and the loop stops. The regrouping below
                // rebuilds collectGroup from the shared list either way.
                for (item in tempList) {
                    if (item !is ShareProductData) continue
                    val itemGroup = item
                    // Items are looked up by their groupTitle. An item whose group is not cached
                    // changes nothing, because both calls are null-safe.
                    val group = viewModel.collectGroup[itemGroup.groupTitle]
                    group?.remove(item)
                    if (viewModel.collectGroup[itemGroup.groupTitle]?.isEmpty() == true) {
                        binding.tabLayout.selectTab(binding.tabLayout.getTabAt(0))
                        break
                    }
                }
                viewModel.handelCollectSymbolListMapGroup()
                refreshTabs(false)
            }
        }
        // Posted after every handled insert, sort or removal, but not after the early returns
        // above.
        EventBus.getDefault().post("watchlist_data_add_or_remove")
    }

    // 隐藏空数据视图
    fun hideEmptyView() {
        binding.emptyStub.visibility = View.GONE
    }
}
