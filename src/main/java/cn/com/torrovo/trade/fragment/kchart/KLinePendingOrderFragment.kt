/*
 * Shows the pending orders for the symbol currently selected on the K-line screen and keeps their
 * prices, gaps and amounts up to date. The ViewModel loads the list. Each new list reaches
 * refreshOrderItems, which fills display fields from the shared ShareMarketManager symbol cache
 * and then either rebinds everything or sends payload updates. EventBus string messages trigger a
 * full reload, while WsEvent tags insert, remove or replace single rows directly in
 * viewModel.orderList. Modify or cancel success schedules a reload one second later in refreshJob,
 * and a tag "2005" row update cancels that reload.
 */
package cn.com.torrovo.trade.fragment.kchart

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.com.torrovo.MainActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.page.html.NewHtmlActivity
import cn.com.torrovo.trade.dialog.BottomModifyOrderDialog
import cn.com.torrovo.trade.model.KLinePendingOrderViewModel
import cn.com.torrovo.trade.model.KLineViewModel
import cn.com.torrovo.trade.viewmodel.OrderViewModel
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountSessionManager
import unnamed.AccountUtil
import unnamed.ActivityStack
import unnamed.BaseOrderAdapter
import unnamed.ClipboardUtils
import unnamed.EmptyViewBinding
import unnamed.EventBusSubscriber
import unnamed.FragmentKlinePendingOrderBinding
import unnamed.HtmlUrlProvider
import unnamed.OrderListUpdater
import unnamed.OrderTypes
import unnamed.PendingOrderAdapter
import unnamed.ResultUtils
import unnamed.SensorsTracker
import unnamed.ShareMarketManager
import unnamed.SpaceItemDecoration
import unnamed.ToastBuilder
import unnamed.TradeGuard
import unnamed.TradeSettings
import unnamed.WatchlistAdapter
import unnamed.dp2px
import unnamed.formatAmount
import unnamed.formatProductPrice
import unnamed.ifNull
import unnamed.isGuestMode
import unnamed.mathSub
import unnamed.formatDecimal
import unnamed.setEmptyView

/**
 * K线页面的挂单列表。
 */
class KLinePendingOrderFragment : BaseMvvmFragment<FragmentKlinePendingOrderBinding, KLinePendingOrderViewModel>(), EventBusSubscriber {

    /** 共享 K 线 ViewModel，用来拿当前品种名称。 */
    private val klineViewModelLazy by activityViewModels<KLineViewModel>()

    /** 创建页面实例。 */
    companion object {
        // Takes no arguments: the symbol comes from the activity-scoped KLineViewModel in
        // onCreate.
        fun newInstance(): KLinePendingOrderFragment = KLinePendingOrderFragment()
    }

    /** 挂单列表适配器。 */
    private var orderAdapter: PendingOrderAdapter? = null
    /** 只在首次进入时加载一次列表。 */
    private var isInitialLoaded = false
    /** payload 局部刷新助手。 */
    private var itemHelper: OrderListUpdater? = null
    /** 修改挂单底部弹窗。 */
    private var shareDialog: BottomModifyOrderDialog? = null
    /** 空态 ViewStub 绑定对象。 */
    private var emptyBinding: EmptyViewBinding? = null
    /** 当前延时刷新任务。 */
    private var refreshJob: Job? = null

    /**
     * A reused buffer returned by visiblePositionsList. It is cleared on every call, so a caller
     * must not keep it across calls.
     */
    private val visiblePositions = mutableListOf<Int>()

    /**
     * Both helpers are created on first access. setupEmptyView touches both while initView runs.
     */
    private val requestHelperLazy = lazy { createRequestHelper() }
    private val loadingHelperLazy = lazy { createLoadingHelper() }

    private val requestHelper: WatchlistAdapter get() = requestHelperLazy.value
    private val loadingHelper: TradeGuard get() = loadingHelperLazy.value

    private fun createRequestHelper(): WatchlistAdapter = WatchlistAdapter(this)

    private fun createLoadingHelper(): TradeGuard = TradeGuard(this)

    /**
     * Skipped while the ViewModel is loading. Otherwise only prices are refilled and rows get
     * payload updates rather than a full rebind.
     */
    override fun refreshData() {
        if (viewModel.isDataLoading) {
            return
        }
        refreshOrderItems(false)
    }

    override fun initListener() {
        super.initListener()
        // A freshly loaded list always gets a full notifyDataSetChanged (isMsgRefresh = true), and
        // the pull-to-refresh indicator is closed with a 100 ms delay.
        viewModel.pendingOrderListLiveData.observe(this) {
            refreshOrderItems(true)
            binding.refreshLayout.finishRefresh(100)
        }
        // Only "200" is ignored. Any other result goes to the same dialog as token errors, whose
        // button logs the account out.
        viewModel.pendingOrderCancelLiveData.observe(this) {
            handleCancelResult(it)
        }
        viewModel.updatePendingOrderSuccessLiveData.observe(this) {
            handleModifySuccess(it)
        }
        viewModel.pendingOrderCancelSuccessLiveData.observe(this) {
            handleCancelSuccess(it)
        }
        viewModel.pendingOrderCancelFailLiveData.observe(this) {
            handleCancelFail(it)
        }
        viewModel.hintDataDialogLiveData.observe(this) {
            showHintDialog(it)
        }
        viewModel.tokenErrorLiveData.observe(this) {
            handleTokenError(it)
        }
    }


    override fun onAfterInit() {
        super.onAfterInit()
        // 下拉刷新时重新拉取挂单列表。
        binding.refreshLayout.setOnRefreshListener {
            // The pendingOrderListLiveData observer stops the refresh indicator once the reload
            // arrives.
            viewModel.getPendingOrderList()
        }
        // Listeners are attached only if initView has already created orderAdapter; with a null
        // adapter this block does nothing.
        orderAdapter?.apply {
            setOnItemClickListener(object : BaseOrderAdapter.OnItemClickListener {
                override fun onModifyClick(position: Int) {
                    // A position that is no longer in the list opens no dialog.
                    openModifyOrder(viewModel.orderList.getOrNull(position) ?: return)
                    SensorsTracker.track("OrderCard_ModifyBtn_Click")
                }

                override fun onItemClick(position: Int) {

                }

                override fun onOrderIdCopy(orderNo: String) {
                    // 订单号点击时只做本地复制。
                    ClipboardUtils.copy(orderNo, getString(R.string.number_copied))
                }

                override fun onCancelClick(position: Int) {
                    // The ViewModel receives only the row position, and the cancellation is sent
                    // only after the user confirms.
                    CenterActionDialog.CenterActionDialogBuilder(requireActivity())
                        .setTitle(getString(R.string.confirmation))
                        .setContent(getString(R.string.are_you_sure_cancel_order_x, "#${viewModel.orderList.getOrNull(position)?.orderId}"))
                        .setEndText(getString(R.string.confirm))
                        .setOnEndListener {
                            viewModel.pendingOrderCancel(position)
                        }
                        .build()
                        .show()
                }
            })
        }
    }

    override fun initView() {
        setupEmptyView()
        // The adapter is handed viewModel.orderList. The WsEvent handlers below change that list
        // and notify the adapter using the same indices.
        orderAdapter = PendingOrderAdapter(requireContext(), viewModel.orderList)
        orderAdapter?.setFromKLine(true)
        binding.recyclerView.apply {
            layoutManager = WrapContentLinearLayoutManager(requireActivity()).apply { setLogTag("PendingOrderFragment") }
            adapter = orderAdapter
            addItemDecoration(SpaceItemDecoration(0.dp2px(), 50.dp2px().toInt()))
        }
        // The callback reports whether the empty view is shown, and updateEmptyView only changes
        // texts when it is.
        binding.recyclerView.setEmptyView(
            binding.emptyViewStub
        ) { isEmpty ->
            updateEmptyView(isEmpty)
        }
        // Load-more is disabled because the whole list comes from one getPendingOrderList call.
        binding.refreshLayout.setEnableLoadMore(false)
        // This must run after the adapter is created above, because OrderListUpdater captures
        // orderAdapter.
        setupRecyclerView()
        // 给列表打上页面标记。
        binding.recyclerView.setTag(R.id.fragment_host_tag, "KLinePendingOrderFragment")
    }

    /**
     * The empty view is a ViewStub, so emptyBinding stays null until it is inflated. Until then,
     * every ?. chain in updateEmptyView does nothing.
     */
    private fun setupEmptyView() {
        requestHelper.register(loadingHelper)
        binding.emptyViewStub.setOnInflateListener { _, view ->
            emptyBinding = EmptyViewBinding.bind(view)
            emptyBinding?.noDataScrollView?.apply {
                setHintMessage(this@KLinePendingOrderFragment.getString(R.string.no_pending_orders))
                setBottomBtnText(this@KLinePendingOrderFragment.getString(R.string.new_order))
                setBottomBtnViewClickListener {
                    // openNewOrder is called directly only when intercept returns false. When it
                    // returns true, opening is left to the lambda passed in.
                    if (loadingHelper.intercept {
                            openNewOrder()
                        }) {
                        return@setBottomBtnViewClickListener
                    }
                    openNewOrder()
                }
            }
        }
    }

    /** 打开新建订单页。 */
    fun openNewOrder() {
        // isNewOrder is the inverse of the stored order-page flag. After the order page is
        // started, the activity stack is finished back to MainActivity.
        OrderViewModel.openOrder(requireActivity(), viewModel.productName, isNewOrder = !SpManager.getOrderPageFlag())
        ActivityStack.getInstance().finishToActivity(MainActivity::class.java)
    }

    /**
     * isMsgRefresh = true rebinds every row. false sends payload updates only to indices below the
     * adapter's dataList size.
     */
    fun refreshOrderItems(isMsgRefresh: Boolean) {
        // The price fill runs on Main, the same thread that changes the order list.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.orderList.forEachIndexed { _, element ->
                // 用共享行情缓存把列表中的价格和市值补齐。
                element.apply {
                    // Each order does a linear search of the symbol cache. An order whose symbol
                    // is missing keeps its previous ask, bid and display values.
                    val item =
                        ShareMarketManager.getSymbolList().find { it.symbol == element.symbol }
                    if (item != null) {
                        ask = item.ask
                        bid = item.bid
                        digits = item.digits
                        // Buy orders use ask and other orders use bid. The gap drops the minus
                        // sign, so it is a distance. Example: a sell order with bid 1.2250 and
                        // openPrice 1.2300 gives a negative difference, which shows as 0.0050 at 4
                        // digits.
                        currentPriceUI =
                            (if (OrderTypes.isBuyOrder(orderType)) ask.toString() else bid.toString())
                                .formatProductPrice(digits)
                        // 部分挂单类型的价差固定显示 "--"。
                        gapPriceUI = if (OrderTypes.isStopLimitOrder(orderType)) {
                            "--"
                        } else {
                            (if (OrderTypes.isBuyOrder(orderType)) ask.toString() else bid.toString())
                                .mathSub(openPrice)
                                .replace("-", "")
                                .formatDecimal(digits)
                        }
                        // Amounts are computed only in volume-amount mode. Order types "6" and "7"
                        // are valued at triggerPrice, and all others at openPrice.
                        if (TradeSettings.isVolumeAmountMode()) {
                            volumeAmount = OrderTypes.calcVolumeAmount(
                                item,
                                volume.ifNull(),
                                orderType,
                                if ("6" == orderType || "7" == orderType) triggerPrice else openPrice
                            )
                        }
                    }
                }
            }
            // The coroutine is already on Main, so this does not switch threads. Notifications
            // start only after every row has been filled.
            withContext(Dispatchers.Main) {
                if (isMsgRefresh) {
                    orderAdapter?.notifyDataSetChanged()
                } else {
                    // itemHelper is set in setupRecyclerView. The loop below is only a fallback
                    // for when it is null.
                    if (itemHelper != null) {
                        itemHelper?.updateItems(visiblePositionsList())
                    } else {
                        // Example: with 5 orders and an adapter dataList of 3, only rows 0 to 2
                        // receive the "um_payload" change.
                        for (i in 0 until viewModel.orderList.size) {
                            // 只刷新适配器当前数据范围内的条目。
                            val visibleItemCount = orderAdapter?.dataList?.size ?: 0
                            if (i < visibleItemCount) {
                                orderAdapter?.notifyItemChanged(i, "um_payload")
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Despite the name, this returns every index below the smaller of the orderList size and the
     * adapter's dataList size, not only the rows on screen.
     */
    private fun visiblePositionsList(): MutableList<Int> {
        visiblePositions.clear()
        for (i in 0 until viewModel.orderList.size) {
            val visibleItemCount = orderAdapter?.dataList?.size ?: 0
            if (i < visibleItemCount) {
                visiblePositions.add(i)
            }
        }
        return visiblePositions
    }

    private fun setupRecyclerView() {
        binding.recyclerView?.apply {
            // Change animations are turned off so the repeated payload updates from
            // refreshOrderItems do not cross-fade rows.
            setHasFixedSize(true)
            val itemAnimator = this.itemAnimator
            if (itemAnimator is SimpleItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }
        }
        binding.recyclerView?.let {
            itemHelper =
                OrderListUpdater(it, orderAdapter)
        }
    }

    /** 根据账户状态决定空态文案和按钮动作。 */
    fun updateEmptyView(isEmptyViewVisible: Boolean) {
        // 只有当空态视图本身可见时才去更新内容。
        if (isGuestMode()) {
            // Guests and account type "3" keep whatever texts the empty view already shows. These
            // checks run before the visibility check.
            return
        } else if (AccountUtil.getAccountType() == "3") {
            return
        } else if (!isEmptyViewVisible) {
            return
        } else {
            // 资金不足时引导充值，否则进入下单页。
            val availableAmount =
                if (AccountUtil.isCopyAccount()) ShareMarketManager.getCopyAccountInfo().equity else ShareMarketManager.getAccountInfo().equity
            // Zero or negative equity switches the empty view to a deposit prompt. Its title is
            // the funds label, the formatted amount and the account currency.
            if (availableAmount <= 0.0) {
                // 资金为 0 时展示当前资金和充值按钮。
                val pendingOrdersDesc = this.getString(R.string.available_funds) + ": " +
                        availableAmount.formatAmount() + " " + AccountUtil.getCurrency()
                emptyBinding?.noDataScrollView?.updateHintTitle(pendingOrdersDesc)
                emptyBinding?.noDataScrollView?.setHintMessage(this.getString(R.string.deposit_funds_to_or_demo_trading))
                emptyBinding?.noDataScrollView?.setBottomBtnText(this.getString(R.string.deposit))
                // This listener replaces the one set at inflation, so the button always follows
                // the most recent updateEmptyView call.
                emptyBinding?.noDataScrollView?.setBottomBtnViewClickListener {
                    openDeposit()
                }
            } else {
                // 正常状态下空态页提供新建订单入口。
                emptyBinding?.noDataScrollView?.updateHintTitle("")
                // This branch restores the new-order texts and clears the title, so a deposit
                // prompt shown earlier does not remain.
                emptyBinding?.noDataScrollView?.setHintMessage(this.getString(R.string.no_pending_orders))
                emptyBinding?.noDataScrollView?.setBottomBtnText(this.getString(R.string.new_order))
                emptyBinding?.noDataScrollView?.setBottomBtnViewClickListener {
                    onEmptyButtonClick()
                }
            }
        }
    }

    /** 打开入金页。 */
    private fun KLinePendingOrderFragment.openDeposit() {
        // Opens the deposit URL from HtmlUrlProvider in the in-app web page.
        NewHtmlActivity.startPage(
            requireActivity(),
            HtmlUrlProvider.getDepositUrl()
        )
    }

    /** 空态按钮点击入口。 */
    private fun KLinePendingOrderFragment.onEmptyButtonClick() {
        // 被拦截时由回调再打开下单页。
        if (loadingHelper.intercept {
                openNewOrder()
            }) {
            return
        }
        openNewOrder()
    }

    /**
     * The dialog cannot be closed by an outside touch or the back key. shareDialog keeps the
     * latest instance so dismissModifyDialog can close it after a successful modify.
     */
    fun openModifyOrder(orderBean: ShareOrderData) {
        shareDialog =
            BottomModifyOrderDialog.BottomModifyOrderDialogBuilder(requireActivity(), orderBean)
                .setDismissOnTouchOutside(false)
                .setDismissOnBackPressed(false)
                .setMoveUpToKeyboard(true)
                .onNextClick {
                    submitModifyOrder(orderBean, it)
                }
                .build()
        shareDialog?.show()
    }

    private fun KLinePendingOrderFragment.submitModifyOrder(
        orderBean: ShareOrderData,
        it: JsonObject
    ) {
        // orderData is set first, and then the request is sent with the JSON the dialog produced.
        viewModel.orderData = orderBean
        viewModel.tradeModifyOrder(it)
    }

    private fun handleCancelResult(result: String) {
        when (result) {
            "200" -> {
                // 成功时不在这里处理。
            }
            else -> handleTokenError(result)
        }
    }

    /**
     * The dialog is closed before the success toast is shown.
     */
    private fun handleModifySuccess(orderId: String) {
        dismissModifyDialog()
        showModifySuccessMessage(orderId)
    }

    private fun handleCancelSuccess(orderId: String) {
        showCancelSuccessMessage(orderId)
    }

    private fun handleCancelFail(errorMessage: String) {
        showCancelFailMessage(errorMessage)
    }

    private fun handleTokenError(errorMessage: String) {
        showErrorDialog(errorMessage)
    }

    /**
     * A single-button notice with no listener, unlike showErrorDialog.
     */
    private fun showHintDialog(hintDataDialog: String?) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(hintDataDialog)
            .setSingleButton(true)
            .build()
            .show()
    }

    /**
     * Pressing the only button always posts the logout event, whatever the message was.
     */
    fun showErrorDialog(msg: String) {
        CenterActionDialog.CenterActionDialogBuilder(requireActivity())
            .setContent(msg.ifNull())
            .setSingleButton(true)
            .setOnSingleButtonListener {
                logoutAccount()
            }
            .build()
            .show()
    }

    private fun logoutAccount() {
        // This fragment's own onMsgEvent also receives this string but matches none of its
        // branches.
        EventBus.getDefault().post("logout_account")
    }

    /** 关闭修改订单弹窗。 */
    fun dismissModifyDialog() {
        shareDialog?.dismiss()
    }

    /** 修改成功提示。 */
    fun showModifySuccessMessage(msg: String?) {
        // Copy accounts get fixed text and no reload. Other accounts get the server message and a
        // reload one second later.
        if (AccountUtil.isCopyAccount()) {
            ResultUtils.show(
                ToastBuilder().setIcon(R.drawable.icon2_banner_message_state_normal)
                    .setMessage(getString(R.string.order_modified_successfully)).build()
            )
        } else {
            msg?.let {
                ResultUtils.show(
                    ToastBuilder().setIcon(R.drawable.icon2_banner_message_state_normal)
                        .setMessage(it).setStyle(0).build()
                )
            }
            // A tag "2005" WsEvent cancels this delayed reload before it replaces a row.
            refreshJob = lifecycleScope.launch {
                delay(1000L)
                viewModel.getPendingOrderList()
            }
        }
    }

    /** 取消失败提示。 */
    fun showCancelFailMessage(msg: String?) {
        ResultUtils.show(
            ToastBuilder().setIcon(R.drawable.icon2_banner_message_state_fail)
                .setMessage(msg.ifNull()).setStyle(0).build()
        )
    }

    fun showCancelSuccessMessage(msg: String) {
        // The reload is scheduled before the toast is shown. A null message shows through ifNull.
        refreshJob = lifecycleScope.launch {
            delay(1000L)
            viewModel.getPendingOrderList()
        }
        ResultUtils.show(
            ToastBuilder().setIcon(R.drawable.icon2_banner_message_state_normal)
                .setMessage(msg.ifNull()).build()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册事件总线。
        EventBus.getDefault().register(this)
        // The symbol is copied once here and updated again only on "event_kline_switch_product".
        viewModel.productName = klineViewModelLazy.symbol
    }

    override fun onDestroy() {
        super.onDestroy()
        // 注销事件总线。
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, and ignored while logged out. The listed messages reload the
     * list for the current product.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        if (!AccountUtil.isLoggedIn()) {
            return
        }
        if (msg == "change_of_pending_order" || msg == "data_success_order" || msg == "switch_account" || TextUtils.equals(
                msg,
                "true"
            )
        ) {
            viewModel.getPendingOrderList()
        } else if (msg == "event_kline_switch_product") {
            // The product name is updated before reloading, so the new request uses the new
            // symbol.
            viewModel.productName = klineViewModelLazy.symbol
            viewModel.getPendingOrderList()
        }
    }

    override fun onPause() {
        super.onPause()
        // Registration is dropped while paused and restored in onResume.
        AccountSessionManager.getInstance().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume loads the list. Later resumes rely on events and pull-to-refresh.
        if (!isInitialLoaded) {
            // 首次 onResume 时拉取一次列表。
            viewModel.getPendingOrderList()
            isInitialLoaded = true
        }
        // 重新注册回调。
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        if (!AccountUtil.isLoggedIn()) {
            return
        }
        when (event.tag) {
            "2002" -> {
                // 按订单号从当前列表删掉对应项。
                val data = event.data as? String ?: return
                // Tag "2002" needs String data. Tag "2004" below compares event.data.toString(),
                // so it accepts any type.
                val position = viewModel.orderList.indexOfFirst { it.orderId == data }
                if (position >= 0) {
                    viewModel.orderList.removeAt(position)
                    orderAdapter?.notifyItemRemoved(position)
                }
            }

            "2003" -> {
                // 把新订单插到列表顶部。
                val data = event.data as? ShareOrderData ?: return
                // An order already in the list is not inserted a second time.
                if (viewModel.orderList.indexOfFirst { it.orderId == data.orderId } >= 0) return
                viewModel.orderList.add(0, data)
                orderAdapter?.notifyItemInserted(0)
                // The list scrolls to the top so the inserted row is visible.
                binding.recyclerView.scrollToPosition(0)
            }

            "2004" -> {
                // 按订单号从当前列表删掉对应项。
                val position =
                    viewModel.orderList.indexOfFirst { it.orderId == event.data.toString() }
                if (position >= 0) {
                    viewModel.orderList.removeAt(position)
                    orderAdapter?.notifyItemRemoved(position)
                }
            }

            "2005" -> {
                // 用最新数据覆盖对应的挂单行。
                val data = event.data as? ShareOrderData ?: return
                val position = viewModel.orderList.indexOfFirst { it.orderId == data.orderId }
                if (position == -1) return
                // The delayed reload from a modify or cancel success is cancelled before this row
                // is replaced.
                refreshJob?.cancel()
                // Removing and re-adding at the same index keeps the row's position, and the
                // payload notification updates it in place.
                viewModel.orderList.removeAt(position)
                viewModel.orderList.add(position, data)
                orderAdapter?.notifyItemChanged(position, "um_payload")
                binding.recyclerView.scrollToPosition(position)
            }
        }
    }

}
