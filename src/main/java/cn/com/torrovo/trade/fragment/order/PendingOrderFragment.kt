/*
 * Shows a scrollable list of pending orders held in viewModel.orderList and keeps it current. The
 * list is loaded on the first onResume, on certain EventBus string tags and on onResumeRefresh,
 * while WsEvent messages insert, update or remove single orders in place. After each load, and on
 * refreshData, refreshOrderPrices copies ask, bid and digits from ShareMarketManager's product
 * list into every order, derives display strings, then redraws the list fully or by payload. Card
 * actions open the modify dialog, the K-line page, a clipboard copy or a cancel confirmation, and
 * the view model's result LiveData answer with banners, dialogs and a reload one second later.
 */
package cn.com.torrovo.trade.fragment.order

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.dialog.BottomModifyOrderDialog
import cn.com.torrovo.trade.model.PendingOrderViewModel
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.BannerBuilder
import unnamed.BannerUtils
import unnamed.ClipboardUtils
import unnamed.DividerItemDecoration
import unnamed.EmptyViewBinding
import unnamed.EventBusSubscriber
import unnamed.FragmentPendingOrderBinding
import unnamed.LazyRefreshable
import unnamed.OrderCardAdapter
import unnamed.OrderTypes
import unnamed.PendingOrderAdapter
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.ThemeUtils
import unnamed.TradeGuard
import unnamed.UrlConfig
import unnamed.VisibleItemTracker
import unnamed.VolumeAmountConfig
import unnamed.WatchlistAdapter
import unnamed.dp2px
import unnamed.formatDigits
import unnamed.formatDecimal
import unnamed.getCurrency
import unnamed.isAccountStateEmpty
import unnamed.isLoggedIn
import unnamed.isLoggedOutState
import unnamed.isRealAccount
import unnamed.safe
import unnamed.subtract
import unnamed.clickNoRepeat
import unnamed.setEmptyView

/**
 * EventBus registration lasts from onCreate to onDestroy, while the AccountSessionManager
 * registration lasts only from onResume to onPause.
 */
class PendingOrderFragment : BaseMvvmFragment<FragmentPendingOrderBinding, PendingOrderViewModel>(),
    EventBusSubscriber,
    LazyRefreshable {

    companion object {
        private const val PARAM_PRODUCT_NAME = "param_product_name"
        /**
         * The name goes into arguments under PARAM_PRODUCT_NAME; onRestoreData reads it back,
         * turning a missing or null value into "".
         */
        fun newInstance(productName: String?): PendingOrderFragment {
            return PendingOrderFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_PRODUCT_NAME, productName)
                }
            }
        }
    }

    private var orderAdapter: PendingOrderAdapter? = null
    private val checkedColor by lazy {
        ThemeUtils.getAttrColor(requireActivity(), R.attr.icon2CbSquareUncheck)
    }
    /**
     * Guards the one-time load in onResume; later loads come only from events and onResumeRefresh.
     */
    private var hasLoaded = false//页面是否已经加载过
    /**
     * Built in setupRecyclerView; while it is set, payload-only refreshes go through it instead of
     * per-item notifications.
     */
    private var listAdapter: VisibleItemTracker? = null
    /**
     * One buffer reused by collectVisibleItems, so every call clears and refills the same list
     * instance.
     */
    private val visibleIndices = mutableListOf<Int>()
    /**
     * Called after every pendingOrderListLiveData emission, once the full price refresh has been
     * launched; a new setOnDataLoaded call replaces it, and null clears it.
     */
    private var onDataLoaded: (() -> Unit)? = null
    private var modifyDialog: BottomModifyOrderDialog? = null
    private var emptyViewBinding: EmptyViewBinding? = null
    private var orderViewModel: OrderViewModel? = null
    /**
     * Holds only the most recent delayed reload; a newer launch overwrites the reference, and a
     * "2005" update cancels it.
     */
    private var refreshJob: Job? = null

    private val filterHelper by lazy { WatchlistAdapter(this) }

    private val wsHelper by lazy { TradeGuard(this) }

    private fun bindDataObservers() {
        filterHelper.register(wsHelper)
    }

    /**
     * Every product change refilters the list by its symbol; nothing is observed while
     * orderViewModel is null, so this runs only through setOrderViewModel.
     */
    private fun observeProductData() {
        orderViewModel?.productDataChangeLieData?.observe(this) { filterBySymbol(it.symbol) }
    }

    private fun dismissModifyDialog() {
        modifyDialog?.dismiss()
    }
    /**
     * hideOtherSymbol rebuilds the list from the new flag, so any number of rows may change and
     * the whole adapter is redrawn.
     */
    private fun toggleHideOthers() {
        viewModel.isHideOthers = !viewModel.isHideOthers
        viewModel.hideOtherSymbol()
        orderAdapter?.notifyDataSetChanged()
        binding.hideOthersIcon.setImageResource(if (viewModel.isHideOthers) R.drawable.icon2_cb_square else checkedColor)
    }

    /**
     * Change animations are off, so the frequent payload updates from price refreshes redraw rows
     * without a cross-fade.
     */
    private fun setupRecyclerView() {
        binding.recyclerView.setHasFixedSize(true)
        (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.setSupportsChangeAnimations(false)
        // Needs orderAdapter, so it is called at the end of initView, after the adapter exists.
        listAdapter = VisibleItemTracker(binding.recyclerView, orderAdapter)
    }

    /**
     * Acts only when account state exists, the user is logged in and the list is empty; otherwise
     * the empty view keeps its current content.
     */
    private fun updateEmptyView(isListEmpty: Boolean) {
        if (isAccountStateEmpty()) return
        if (isLoggedOutState()) return
        if (!isListEmpty) return

        // Real accounts take equity from getStAccountInfo, other accounts from getAccountInfo.
        val availableFunds = if (isRealAccount()) {
            ShareMarketManager.getStAccountInfo().equity
        } else {
            ShareMarketManager.getAccountInfo().equity
        }

        // Positive equity shows the plain "no pending orders" hint with no button; zero or
        // negative equity shows the funds as a title and a deposit button that opens the deposit
        // page.
        if (availableFunds > 0) {
            emptyViewBinding?.noDataView?.updateHintTitle("")
            emptyViewBinding?.noDataView?.setHintMessage(getString(R.string.no_pending_orders))
            emptyViewBinding?.noDataView?.hideBottomButton()
        } else {
            val title = getString(R.string.available_funds) + ": " + availableFunds.formatDecimal() + " " + getCurrency()
            emptyViewBinding?.noDataView?.updateHintTitle(title)
            emptyViewBinding?.noDataView?.setHintMessage(getString(R.string.deposit_funds_to_or_demo_trading))
            emptyViewBinding?.noDataView?.setBottomBtnText(getString(R.string.deposit))
            emptyViewBinding?.noDataView?.setBottomBtnViewClickListener {
                NewHtmlActivity.startPage(requireActivity(), UrlConfig.getDepositUrl())
            }
        }
    }

    /**
     * For non-real accounts any server message is shown as a banner and the list reloads after one
     * second; real accounts get a fixed success banner and no reload from here.
     */
    private fun showRefreshMessage(message: String?) {
        if (!isRealAccount()) {
            message?.let {
                BannerUtils.show(
                    BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_normal).setContent(it).setType(0).build()
                )
            }
            refreshJob = lifecycleScope.launch {
                delay(1000)
                viewModel.getPendingOrderList()
            }
        } else {
            BannerUtils.show(
                BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_normal)
                    .setContent(getString(R.string.order_modified_successfully)).build()
            )
        }
    }

    /**
     * Uses the failure icon; message.safe() is what reaches the banner.
     */
    private fun showCancelFailMessage(message: String) {
        BannerUtils.show(
            BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_fail).setContent(message.safe()).setType(0).build()
        )
    }

    /**
     * The reload is delayed one second and stored in refreshJob, so a "2005" event arriving first
     * can cancel it.
     */
    private fun showCancelSuccessMessage(message: String) {
        refreshJob = lifecycleScope.launch {
            delay(1000)
            viewModel.getPendingOrderList()
        }
        BannerUtils.show(
            BannerBuilder().setIcon(R.drawable.icon2_banner_message_state_normal).setContent(message.safe()).setType(0).build()
        )
    }

    /**
     * The dialog cannot be closed by back or an outside touch, so it closes only through its own
     * controls or dismissModifyDialog after a successful update.
     */
    private fun showModifyDialog(item: ShareOrderData) {
        modifyDialog = BottomModifyOrderDialog.BottomModifyOrderDialogBuilder(requireActivity(), item)
            .setCancelable(false)
            .setFullWidth(true)
            .setCanceledOnTouchOutside(false)
            .onNextClick {
                // The order is stored in the view model before tradeModifyOrder, which receives
                // only the dialog's value.
                viewModel.setOrderData(item)
                viewModel.tradeModifyOrder(it)
            }
            .build()
        modifyDialog?.show()
    }

    /**
     * Its single button posts "logout_account" on EventBus; onMsgEvent here does not react to that
     * tag.
     */
    private fun showTokenErrorDialog(message: String?) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(message.safe())
            .setOnSingleButtonListener {
                EventBus.getDefault().post("logout_account")
            }
            .setCancelable(true)
            .build().showDialog()
    }

    /**
     * Skipped while a load is running; otherwise it runs a payload-only price refresh.
     */
    override fun refreshData() {
        if (viewModel.isDataLoading) return
        refreshOrderPrices(false)
    }

    override fun initListener() {
        super.initListener()
        // Each new list gets a full redraw (pay true) before onDataLoaded runs.
        viewModel.pendingOrderListLiveData.observe(this) {
            refreshOrderPrices(true)
            onDataLoaded?.invoke()
        }
        // Any cancel result other than "200" is shown in the token-error dialog, whose button
        // posts the logout event.
        viewModel.pendingOrderCancelLiveData.observe(this) {
            if ("200" != it) {
                showTokenErrorDialog(it)
            }
        }
        viewModel.pendingOrderCancelSuccessLiveData.observe(this) {
            showCancelSuccessMessage(it)
        }
        viewModel.pendingOrderCancelFailLiveData.observe(this) {
            showCancelFailMessage(it)
        }
        viewModel.updatePendingOrderSuccessLiveData.observe(this) {
            dismissModifyDialog()
            showRefreshMessage(it)
        }
        viewModel.hintDataDialogLiveData.observe(this) {
            CenterActionDialog.CenterActionDialogBuilder(requireActivity()).setContent(it)
                .setSingleButton(true)
                .build().show()
        }
        viewModel.tokenErrorLiveData.observe(this) {
            showTokenErrorDialog(it)
        }
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.hideOthersIcon.clickNoRepeat { toggleHideOthers() }
        binding.hideOthersText.clickNoRepeat { toggleHideOthers() }
        // Every callback takes a position into viewModel.orderList as it stands when the callback
        // fires.
        orderAdapter?.setOnItemClickListener(object : OrderCardAdapter.OnItemActionListener {
            override fun onModifyClick(position: Int) {
                // An out-of-range position opens no dialog.
                val data = viewModel.orderList.getOrNull(position) ?: return
                showModifyDialog(data)
                SensorsTracker.track("OrderCard_ModifyBtn_Click")
            }

            // An out-of-range position still opens the K-line page; the symbol is then safe()
            // applied to null.
            override fun onKLineClick(position: Int) {
                val bundle = Bundle().apply {
                    putString(PARAM_PRODUCT_NAME, viewModel.orderList.getOrNull(position)?.symbol.safe())
                }
                openActivity(KLineActivity::class.java, bundle)
            }

            override fun onCopyClick(value: String) {
                ClipboardUtils.copy(value, getString(R.string.number_copied))
            }

            // An out-of-range position shows "#null" in the text, since a null in a string
            // template prints as "null".
            override fun onCancelClick(position: Int) {
                CenterActionDialog.CenterActionDialogBuilder(requireActivity()).setTitle(getString(R.string.confirmation))
                    .setContent(getString(R.string.are_you_sure_cancel_order_x, "#${viewModel.orderList.getOrNull(position)?.orderId}"))
                    .setEndText(getString(R.string.confirm))
                    .setOnEndListener {
                        // The position, not the order, is passed on, so the cancel acts on
                        // whatever order sits at that index at confirm time.
                        viewModel.pendingOrderCancel(position)
                    }
                    .build().show()
            }

        })


    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        viewModel.setProductName(arguments?.getString(PARAM_PRODUCT_NAME, "") ?: "")
    }

    /**
     * Order matters: observers first, then the empty-stub hook, the adapter over
     * viewModel.orderList, the RecyclerView, the empty-view callback, and last setupRecyclerView,
     * which needs the adapter.
     */
    override fun initView() {
        bindDataObservers()
        // Keeps the inflated binding for updateEmptyView and sets the default hint, which
        // updateEmptyView may replace later.
        binding.emptyStub.setOnInflateListener { _, view ->
            emptyViewBinding = EmptyViewBinding.bind(view)
            emptyViewBinding?.noDataView?.setHintMessage(getString(R.string.no_pending_orders))
        }
        orderAdapter = PendingOrderAdapter(requireContext(), viewModel.orderList)
        binding.recyclerView.apply {
            layoutManager = WrapContentLinearLayoutManager(requireActivity()).apply {
                setLogTag("PendingOrderFragment")
            }
            adapter = orderAdapter
            addItemDecoration(
                DividerItemDecoration(
                    0.dp2px(),
                    25.dp2px().toInt()
                )
            )
        }

        // The callback gets the list's empty state and fills in the empty view's content.
        binding.recyclerView.setEmptyView(
            binding.emptyStub,
            { isListEmpty: Boolean ->
                updateEmptyView(isListEmpty)
            }
        )
        setupRecyclerView()
        binding.recyclerView.setTag(R.id.fragment_host_tag, "PendingOrderFragment")
    }

    fun refreshOrderPrices(pay: Boolean) {
        // Prices are copied into the shared order items on the main thread, the same thread that
        // changes the list. With pay true the whole list is redrawn;
        // otherwise only a payload refresh runs.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.orderList.forEachIndexed { index, item ->
                val product = ShareMarketManager.getProductList().firstOrNull { it.symbol == item.symbol }
                product?.let {
                    item.ask = it.ask
                    item.bid = it.bid
                    item.digits = it.digits
                    // Buy orders show ask and all other orders show bid, formatted to the
                    // product's digits.
                    item.currentPriceUI =
                        (if (OrderTypes.isBuyOrder(item.orderType)) item.ask else item.bid).toString().formatDecimal(item.digits)
                    // Stop-limit orders show "--". Other orders show the distance between the current
                    // price and openPrice with the sign dropped, formatted to item.digits. For
                    // example, ask 1.2050 against openPrice 1.2100 gives -0.0050, shown as 0.0050.
                    item.gapPriceUI = if (OrderTypes.isStopLimitOrder(item.orderType)) {
                        "--"
                    } else {
                        subtract(
                            (if (OrderTypes.isBuyOrder(item.orderType)) item.ask else item.bid).toString(),
                            item.openPrice
                        ).replace("-", "").formatDigits(item.digits)
                    }
                    // Order types "6" and "7" use triggerPrice as the reference price; every other
                    // type uses openPrice.
                    if (VolumeAmountConfig.isEnabled()) {
                        item.volumeAmount = OrderTypes.calcVolumeAmount(
                            it,
                            item.volume.safe(),
                            item.orderType,
                            if ("6" == item.orderType || "7" == item.orderType) item.triggerPrice else item.openPrice
                        )
                    }
                }

            }
            withContext(Dispatchers.Main) {
                if (pay) {
                    orderAdapter?.notifyDataSetChanged()
                } else {
                    // A payload-only refresh covers only indices below the adapter's item count,
                    // either through the tracker or, without one, by one "um_payload" notification
                    // per index.
                    if (listAdapter != null) {
                        listAdapter?.refresh(collectVisibleItems())
                    } else {
                        for (index in viewModel.orderList.indices) {
                            if (index < (orderAdapter?.getItems()?.size ?: 0)) {
                                orderAdapter?.notifyItemChanged(index, "um_payload")
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 刷新产品名
     */
    fun filterBySymbol(value: String?) {
        // The name is always stored, but the list is refiltered and redrawn only while hide-others
        // is on.
        viewModel.setProductName(value)
        if (viewModel.isHideOthers) {
            viewModel.hideOtherSymbol()
            orderAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Passing null stores null and observes nothing, so product changes then stop reaching
     * filterBySymbol.
     */
    fun setOrderViewModel(orderViewModel: OrderViewModel?) {
        this.orderViewModel = orderViewModel
        observeProductData()
    }

    /**
     * 加载完毕后回调，需要赋值
     */
    fun setOnDataLoaded(callback: (() -> Unit)?) {
        this.onDataLoaded = callback

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Ignored while logged out; the four listed tags reload the whole list, and "true" is matched
     * with TextUtils.equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(tag: String) {
        if (!isLoggedIn()) return
        if ("change_of_pending_order" == tag ||
            "data_success_order" == tag ||
            "switch_account" == tag ||
            TextUtils.equals(tag, "true")
            ){
            viewModel.getPendingOrderList()
        }
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    /**
     * The one-time load runs on the first resume only; re-registering after an unregister means
     * this fragment is registered once per resume.
     */
    override fun onResume() {
        super.onResume()
        if (!hasLoaded) {
            viewModel.getPendingOrderList()
            hasLoaded = true
        }
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    /**
     * Ignored while logged out; event data whose type does not match the expected one for its tag
     * is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        if (!isLoggedIn()) return
        when (event.tag) {
            "2003" -> {
                (event.data as? ShareOrderData)?.let { order ->
                    if (viewModel.addPendingOrder(order)) {
                        // A new order goes to the top only when addPendingOrder accepts it, and
                        // the list scrolls there.
                        orderAdapter?.notifyItemInserted(0)
                        binding.recyclerView.scrollToPosition(0)
                    }

                }
            }

            "2005" -> {
                (event.data as? ShareOrderData)?.let { order ->
                    if (!viewModel.checkPendingOrder(order)) return
                    // When checkPendingOrder rejects the order, the return leaves onWsEvent;
                    // otherwise the row is found by orderId and redrawn by payload.
                    val targetIndex = viewModel.orderList.indexOfFirst { it.orderId == order.orderId }
                    refreshJob?.cancel()
                    orderAdapter?.notifyItemChanged(targetIndex, "um_payload")
                    binding.recyclerView.scrollToPosition(targetIndex)
                }

            }

            "2002", "2004" -> {
                (event.data as? String)?.let {
                    // The data is an order id string; a successful removal redraws the whole list.
                    if (viewModel.removePendingOrder(it)) {
                        orderAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

    }

    /**
     * Returns 0 up to the smaller of the two sizes minus one; a list of 5 with 3 adapter items
     * gives [0, 1, 2].
     */
    private fun collectVisibleItems(): List<Int> {
        visibleIndices.clear()
        for (index in viewModel.orderList.indices) {
            if (index < (orderAdapter?.getItems()?.size ?: 0)) {
                visibleIndices.add(index)
            }
        }
        return visibleIndices

    }

    /**
     * Reloads only while the fragment is resumed, attached, still has a view and is not being
     * removed.
     */
    override fun onResumeRefresh() {
        if (isResumed && !isDetached && !isViewDestroyed() && !isRemoving) {
            viewModel.getPendingOrderList()
        }
    }
}
