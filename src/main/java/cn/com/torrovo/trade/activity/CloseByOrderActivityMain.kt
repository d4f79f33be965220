/*
 * Screen for closing one position against an opposite order on the same symbol. onRestoreData
 * takes the main order id from the intent and loads the main order and its candidate orders from
 * ShareMarketManager into the view model; initView binds the header, direction badge and list;
 * onAfterInit wires refresh, the close button and row selection. The view model holds the shared
 * state (mainOrderId, mainOrderData, closeByOrderList, closeByOrderId), and row clicks keep
 * closeByOrderId and the adapter highlight in step. A "data_success_order" message rebuilds the
 * list or shows a dialog that finishes the screen, and a successful close broadcasts, shows a
 * banner and finishes.
 */
package cn.com.torrovo.trade.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmActivity
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.data.init.ShareProductData
import cn.com.torrovo.trade.model.CloseByOrderViewModel
import cn.com.torrovo.widget.dialog.BottomInfoListDialog
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.CloseByOrderAdapter
import unnamed.CloseByOrderBinding
import unnamed.CloseByOrderListAdapter
import org.greenrobot.eventbus.EventBus
import unnamed.EventBusInstance
import unnamed.EventBusSubscriber
import unnamed.MessageBuilder
import unnamed.MessageUtils
import unnamed.OrderTypes
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ShareMarketManager
import unnamed.ThemeUtils
import unnamed.UserSession
import unnamed.formatAmount
import unnamed.formatDecimal
import unnamed.ifNull
import unnamed.ifNullBoolean
import unnamed.minNumber
import unnamed.updateText
import unnamed.updateTextColor

open class CloseByOrderActivityMain<VB : CloseByOrderBinding, VM : CloseByOrderViewModel> : BaseMvvmActivity<VB, VM>(), EventBusSubscriber {

    /**
     * Helpers take the activity explicitly, and the listeners registered below delegate to them.
     */
    private companion object {
        fun getViewModelOf(main: CloseByOrderActivityMain<*, *>): CloseByOrderViewModel {
            return main.viewModel
        }

        fun getAdapter(main: CloseByOrderActivityMain<*, *>): CloseByOrderAdapter? {
            return main.adapter
        }

        fun resolveGreenColor(main: CloseByOrderActivityMain<*, *>): Int {
            return ContextCompat.getColor(main, R.color.c00c79c)
        }

        fun resolveSellColor(main: CloseByOrderActivityMain<*, *>): Int {
            return ContextCompat.getColor(main, R.color.ce35728)
        }

        fun resolveRedColor(main: CloseByOrderActivityMain<*, *>): Int {
            return ContextCompat.getColor(main, R.color.cf44040)
        }

        fun resolveDefaultTextColor(main: CloseByOrderActivityMain<*, *>): Int {
            return ThemeUtils.getAttrColor(main, R.attr.color_c1e1e1e_cebffffff)
        }

        fun resolveLotsText(main: CloseByOrderActivityMain<*, *>): String {
            return main.getString(R.string.lots)
        }

        fun resolveSellBackground(): Int {
            return R.drawable.shape_c1fe35728_r100
        }

        fun onNoOrderDialogOk(main: CloseByOrderActivityMain<*, *>, view: TextView) {
            main.finish()
        }

        /**
         * Pull-to-refresh reloads nothing here; it only ends the refresh animation after a 100 ms
         * delay, because updates arrive through refreshOrderData instead.
         */
        fun onRefresh(main: CloseByOrderActivityMain<*, *>, event: RefreshLayout) {
            main.binding.refreshLayout.finishRefresh(100)
        }

        /**
         * Only starts the close request; the result comes back through the LiveData observed in
         * onInitListener.
         */
        fun onCloseByClick(main: CloseByOrderActivityMain<*, *>, view: View) {
            main.viewModel.tradePositionMutualOffsetClosePosition()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        fun onHelpClick(main: CloseByOrderActivityMain<*, *>) {
            main.showGlossaryDialog()
        }

        /**
         * Posts the plain string tag on the default EventBus, shows the returned message as a
         * banner, then closes the screen.
         */
        fun showOrderChangeSuccess(main: CloseByOrderActivityMain<*, *>, s: String) {
            EventBus.getDefault().post("order_change_success")
            MessageUtils.showMessage(MessageBuilder().setIcon(R.drawable.icon2_banner_message_state_normal).setContent(s).build())
            main.finish()
        }
    }

    /**
     * Created in initView, so it is null before then; onAfterInit's listener registration uses a
     * safe call and would be skipped if it ran earlier.
     */
    var adapter: CloseByOrderAdapter? = null
    private val greenColor by lazy {
        resolveGreenColor(this)
    }
    private val redColor by lazy {
        resolveRedColor(this)
    }
    private val defaultTextColor by lazy {
        resolveDefaultTextColor(this)
    }
    private val lotsText by lazy {
        resolveLotsText(this)
    }
    /**
     * Open so a subclass can restyle the Sell badge; it is only read in initView's non-buy branch.
     */
    open val sellColor: Int by lazy {
        resolveSellColor(this)
    }
    open val sellBackgroundRes: Int by lazy {
        resolveSellBackground()
    }

    fun bindMainOrder() {
        // With no main order the header keeps whatever it showed before.
        val order = viewModel.mainOrderData ?: return
        binding.orderInfo.tvSymbol.updateText(order.baseSymbol.ifNull())
        binding.orderInfo.tvOrderId.updateText("#" + order.orderId.ifNull())
        binding.orderInfo.tvVolume.updateText(order.volume.formatDecimal(2))
        binding.orderInfo.tvOpenPrice.updateText(order.openPrice.formatDecimal(order.digits))
        // A closePrice of "-" means there is no quote, so price and P&L both show "-" and the P&L
        // text uses the default colour; otherwise the prepared UI strings are preferred over the
        // formatted raw values.
        val closePriceText = if ("-" == order.closePrice) "-" else order.currentPriceUI.ifNull(order.closePrice.formatDecimal(order.digits))
        binding.orderInfo.tvCurrentPrice.updateText(closePriceText)
        val pnlText = if ("-" == order.closePrice) "-" else order.profitUI.ifNull(order.profit.formatAmount())
        binding.orderInfo.tvPnl.updateText(pnlText)
        if ("-" == order.closePrice) {
            binding.orderInfo.tvPnl.updateTextColor(defaultTextColor)
        } else {
            // A profit of exactly 0.0 is shown in green.
            binding.orderInfo.tvPnl.updateTextColor(if (order.profit >= 0.0) greenColor else redColor)
        }
        // The selected counter order may be missing, in which case its volume and open price go
        // through ifNull.
        val closeByOrder = viewModel.closeByOrderList?.firstOrNull { it.orderId == viewModel.closeByOrderId }
        val mainOrder = viewModel.mainOrderData
        // An unknown symbol falls back to an empty ShareProductData rather than skipping the
        // calculation.
        val product = ShareMarketManager.getProductList().firstOrNull { it.symbol == mainOrder?.symbol } ?: ShareProductData()
        // Only the overlapping size can be offset, so the volume is the lesser of the two
        // (minNumber); for example 1.00 lots against 0.30 lots uses 0.30, priced between the main
        // and counter open prices.
        val totalPnl = ShareMarketManager.calcConversionRate(
                product,
                (mainOrder?.openPrice).ifNull(),
                (mainOrder?.volume).ifNull().minNumber((closeByOrder?.volume).ifNull()),
                (mainOrder?.orderType).ifNull(),
                (closeByOrder?.openPrice).ifNull()
        )
        binding.tvTotalPnl.updateText(totalPnl.formatAmount())
        // As with the row P&L, a total of exactly 0 is green.
        binding.tvTotalPnl.updateTextColor(if (totalPnl < 0) redColor else greenColor)
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBusInstance.getInstance().register(this)
        // A missing extra still yields a value through ifNull, and then no order matches and
        // mainOrderData stays null.
        viewModel.mainOrderId = intent?.extras?.getString("param_order_number").ifNull()
        viewModel.mainOrderData = ShareMarketManager.getOrderList().firstOrNull { it.orderId == viewModel.mainOrderId }
        // Orders on the same symbol with a different order type than the main order
        viewModel.closeByOrderList = ShareMarketManager.getOrderList().filter {
            it.symbol == viewModel.mainOrderData?.symbol && it.orderType != viewModel.mainOrderData?.orderType
        }
        // The first candidate is selected by default; an empty list leaves ifNull's fallback as
        // the id.
        viewModel.closeByOrderId = viewModel.closeByOrderList?.firstOrNull()?.orderId.ifNull()
    }

    override fun refreshData() {
        bindMainOrder()
        // Uses payload updates rather than a full rebind.
        refreshAdapter(false)
    }

    override fun initView() {
        binding.titleBar.setEndIconClickListener { onHelpClick(this@CloseByOrderActivityMain) }
        binding.refreshLayout.setEnableLoadMore(false)
        binding.orderInfo.tvPnlTitle.text = "${getString(R.string.pnl)} (${UserSession.getCurrency()})"
        binding.orderInfo.tvVolumeTitle.text = "${getString(R.string.volume)} (${getString(R.string.lot)})"
        binding.orderInfo.layoutExtra.visibility = View.GONE
        // Anything not recognised as a buy, including a null main order, is shown as Sell.
        if (OrderTypes.isBuyOrder(viewModel.mainOrderData?.orderType)) {
            binding.orderInfo.tvDirection.text = "Buy"
            binding.orderInfo.tvDirection.setTextColor(greenColor)
            binding.orderInfo.tvDirection.background = ContextCompat.getDrawable(this, R.drawable.shape_c1f00c79c_r100)
        } else {
            binding.orderInfo.tvDirection.text = "Sell"
            binding.orderInfo.tvDirection.setTextColor(sellColor)
            binding.orderInfo.tvDirection.background = ContextCompat.getDrawable(this, sellBackgroundRes)
        }
        bindMainOrder()
        // The adapter starts with the list captured in onRestoreData; later lists are pushed with
        // setData in refreshOrderData.
        adapter = CloseByOrderAdapter(this@CloseByOrderActivityMain, viewModel.closeByOrderList)
        binding.recyclerView.adapter = adapter
        adapter?.setSelectedOrderId(viewModel.closeByOrderId)
        binding.tvTotalPnlTitle.text = "${getString(R.string.estimated_total_pnl)}: "
    }

    override fun isEventBusEnabled(): Boolean {
        return false
    }

    override fun onInitListener() {
        super.onInitListener()
        // Observed with this activity as lifecycle owner, so each emitted message shows a banner
        // and finishes the screen.
        viewModel.tradePositionMutualOffsetClosePositionLiveData.observe(this) { showOrderChangeSuccess(this, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusInstance.getInstance().unregister(this)
    }

    override fun onMsgEvent(eventTag: String) {
        super.onMsgEvent(eventTag)
        // Only this tag triggers a reload; other tags go to the base handler alone.
        if (eventTag == "data_success_order") {
            refreshOrderData()
        }
    }

    /**
     * true rebinds everything; false calls notifyItemChanged with the "um_payload" payload for
     * each index of the current list, and a null list counts as size 0 so nothing is notified.
     */
    fun refreshAdapter(state: Boolean) {
        if (state) {
            adapter?.notifyDataSetChanged()
        } else {
            repeat((viewModel.closeByOrderList ?: CopyOnWriteArrayList<ShareOrderData>()).size) {
                adapter?.notifyItemChanged(it, "um_payload")
            }
        }
    }

    fun showGlossaryDialog() {
        val data = listOf(*arrayOf<HintLocalData>(
                HintLocalData(getString(R.string.glossary_close_by_1)),
                HintLocalData(getString(R.string.glossary_close_by_2)),
                HintLocalData(getString(R.string.glossary_close_by_3)),
                HintLocalData(getString(R.string.glossary_close_by_4))
        ))
        BottomInfoListDialog.BottomInfoListDialogBuilder(this)
                .setDataList(data)
                .setTitle(binding.titleBar.titleView?.text.toString())
                .build().show()
    }

    override fun onAfterInit() {
        super.onAfterInit()
        binding.refreshLayout.setOnRefreshListener { onRefresh(this, it) }
        binding.tvCloseBy.setOnClickListener { onCloseByClick(this, it) }
        adapter?.setOnItemClickListener(object : CloseByOrderListAdapter.OnItemClickListener {
            override fun onItemClick(orderId: String?) {
                // A null id is stored through ifNull, and the highlight is then read back from the
                // view model so the two cannot drift apart.
                getViewModelOf(this@CloseByOrderActivityMain).closeByOrderId = orderId.ifNull()
                getAdapter(this@CloseByOrderActivityMain)?.setSelectedOrderId(getViewModelOf(this@CloseByOrderActivityMain).closeByOrderId)
            }
        })
    }

    fun showNoOrderDialog() {
        CenterActionDialog.CenterActionDialogBuilder(this)
                .setContent(getString(R.string.there_is_no_order_can_close_by))
                .setSingleButton(true)
                .setSingleButtonText(getString(R.string.ok))
                .setOnSingleButtonListener { onNoOrderDialogOk(this, it) }
                .build()
                .show()
    }

    fun refreshOrderData() {
        // Updates are ignored unless the view model's isReceiptNotification flag is set.
        if (!viewModel.isReceiptNotification) {
            return
        }
        val orderList = ShareMarketManager.getOrderList()
        // With fewer than two open orders, no opposite order can exist.
        if (orderList.size < 2) {
            showNoOrderDialog()
            return
        }
        if (orderList.isNotEmpty()) {
            // Looks for the main order; the bare return inside this inline lambda leaves
            // refreshOrderData after the first match, so reaching the end means the main order is
            // gone.
            orderList.onEach {
                if (it.orderId != viewModel.mainOrderId) {
                    return@onEach
                }
                // Reads a fresh list from ShareMarketManager instead of reusing orderList, so the
                // two snapshots can differ.
                viewModel.mainOrderData = ShareMarketManager.getOrderList().firstOrNull { it.orderId == viewModel.mainOrderId }
                viewModel.closeByOrderList = orderList.filter {
                    it.symbol == viewModel.mainOrderData?.symbol && it.orderType != viewModel.mainOrderData?.orderType
                }
                // An empty candidate list ends the screen through the dialog.
                if ((viewModel.closeByOrderList?.size).ifNull() <= 0) {
                    showNoOrderDialog()
                    return
                }
                adapter?.setData(viewModel.closeByOrderList)
                // The current selection is kept if it is still in the list; otherwise the first
                // candidate is chosen, e.g. selected #B was closed and the list is now [#C, #D],
                // so #C becomes selected.
                if ((viewModel.closeByOrderList?.none { it.orderId == viewModel.closeByOrderId }).ifNullBoolean()) {
                    viewModel.closeByOrderId = viewModel.closeByOrderList?.getOrNull(0)?.orderId.ifNull()
                    adapter?.setSelectedOrderId(viewModel.closeByOrderId)
                }
                return
            }
        }
        // Reached only when the main order is no longer in the list.
        showNoOrderDialog()
    }

}
