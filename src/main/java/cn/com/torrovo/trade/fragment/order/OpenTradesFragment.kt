/*
 * Shows the account's open positions, read from ShareMarketManager.getOrderList into a
 * CopyOnWriteArrayList that the adapter shares. refreshList rebuilds that list, and it runs from
 * initView, pull to refresh, each onResume, the EventBus string events and the listed socket tags.
 * Between onResume and onPause, account updates from AccountSessionManager only redraw rows and do
 * not reload them. Each row callback looks the order up by adapter position, so a position outside
 * the list just returns.
 */
package cn.com.torrovo.trade.fragment.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingFragment
import cn.com.torrovo.data.WsEvent
import cn.com.torrovo.data.enums.EnumAdapterPosition
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.activity.KLineActivity
import cn.com.torrovo.trade.activity.TradesPositionDetailActivity
import cn.com.torrovo.trade.dialog.BottomClosePositionDialogMain
import cn.com.torrovo.trade.dialog.BottomTakeProfitStopLossDialog
import cn.com.torrovo.trade.viewmodel.ClosePositionViewModel
import androidx.lifecycle.ViewModelProvider
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AbstractOrderListAdapter
import unnamed.AccountSessionListener
import unnamed.AccountSessionManager
import unnamed.FragmentOpenTradesBinding
import unnamed.ShareMarketManager
import unnamed.ifNull

/**
 * Open positions of the trading account. On the k-line page ("isKline") only the positions of
 * "param_product_name" are listed. Rows open the position detail, the chart, the take profit /
 * stop loss editor and the close dialog.
 */
class OpenTradesFragment : BaseMvvmBindingFragment<FragmentOpenTradesBinding>(), AccountSessionListener {

    /**
     * Shared with OpenTradesAdapter. refreshList clears and refills it in place, so the adapter
     * keeps holding the same list.
     */
    private val orders = CopyOnWriteArrayList<ShareOrderData>()
    private var adapter: OpenTradesAdapter? = null
    private var productName: String? = null
    private var isKline = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        productName = arguments?.getString("param_product_name")
        // Missing arguments give isKline false, so every position is listed and productName is not
        // used.
        isKline = arguments?.getBoolean("isKline", false) ?: false
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun initView() {
        // The EnumAdapterPosition value tells the base adapter which screen it draws for: K_LINE
        // on the chart page, MAIN_ORDER otherwise.
        adapter = OpenTradesAdapter(
            requireContext(), orders,
            if (isKline) EnumAdapterPosition.K_LINE else EnumAdapterPosition.MAIN_ORDER
        )
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // Load more is off because the whole list comes from local data at once.
        binding.refreshLayout.setEnableLoadMore(false)
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        binding.refreshLayout.setOnRefreshListener { refreshList() }
        // adapter is created in initView. If this ran first, the ?. would skip setting the
        // listener and no row action would respond.
        adapter?.setOnItemClickListener(object : AbstractOrderListAdapter.OnItemClickListener {
            override fun onEditClick(adapterPosition: Int) {
                val order = orders.getOrNull(adapterPosition) ?: return
                BottomTakeProfitStopLossDialog.TakeProfitBuilder(requireActivity(), order).build().show()
            }

            override fun onCloseClick(adapterPosition: Int) {
                val order = orders.getOrNull(adapterPosition) ?: return
                // The close model is taken from the activity, so each close dialog of that
                // activity uses the same instance and it outlives this fragment's view.
                val close = ViewModelProvider(requireActivity())[ClosePositionViewModel::class.java]
                // Both callbacks close through that model. One receives a result holding the order
                // and the volume, the other receives the order itself and uses its closeVolume.
                BottomClosePositionDialogMain.DialogBuilder(requireActivity())
                    .withTitle(getString(R.string.close_trade))
                    .withOrder(order)
                    .withCloseSuccess { close.closePosition(it.orderData, it.closeVolume) }
                    .withCloseOrder { close.closePosition(it, it.closeVolume) }
                    .build().show()
            }

            override fun onItemClick(adapterPosition: Int) {
                val order = orders.getOrNull(adapterPosition) ?: return
                startActivity(Intent(requireContext(), TradesPositionDetailActivity::class.java).apply {
                    putExtra("param_order_number", order.orderId)
                })
            }

            override fun onKLineClick(adapterPosition: Int) {
                val order = orders.getOrNull(adapterPosition) ?: return
                startActivity(Intent(requireContext(), KLineActivity::class.java).apply {
                    putExtra("param_product_name", order.symbol.ifNull())
                })
            }

            override fun onShareClick(adapterPosition: Int) {
                // Sharing a position is offered by the position detail page.
                onItemClick(adapterPosition)
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshList() {
        orders.clear()
        // With isKline false every order passes. With isKline true only orders whose symbol equals
        // productName pass: productName "ABC" keeps only orders with symbol "ABC", and a null
        // productName keeps only orders with a null symbol.
        orders.addAll(ShareMarketManager.getOrderList().filter { !isKline || it.symbol == productName })
        adapter?.notifyDataSetChanged()
        // refreshList also runs from events, so the guard skips finishRefresh while the binding
        // has no view.
        if (view != null) binding.refreshLayout.finishRefresh()
    }

    /**
     * The range covers every row, and the Unit payload reaches the adapter's payload-aware
     * onBindViewHolder.
     */
    override fun onAccountDataChanged() {
        // Prices and profits change in place; the rows are redrawn without reloading the list.
        adapter?.notifyItemRangeChanged(0, orders.size, Unit)
    }

    override fun onResume() {
        super.onResume()
        // Unregistering before registering leaves a single registration after a repeated onResume.
        // The list is rebuilt here to pick up changes made while paused.
        AccountSessionManager.getInstance().unregister(this)
        AccountSessionManager.getInstance().register(this)
        refreshList()
    }

    override fun onPause() {
        super.onPause()
        AccountSessionManager.getInstance().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMsgEvent(msg: String) {
        // Order-data, account-switch and logout events rebuild the list only while a view exists.
        when (msg) {
            "data_success_order", "switch_account", "after_logout_reset" -> if (view != null) refreshList()
        }
    }

    /** The socket's position changes (opened, closed, closed in part) redraw the list, as the chart's order lines do. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWsEvent(event: WsEvent) {
        // A tag must match one of the listed strings exactly. Any other tag is ignored.
        if (view != null && event.tag in listOf("2000", "2001", "2002", "2006", "2102", "2104", "2105")) refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private class OpenTradesAdapter(
        context: Context,
        orders: CopyOnWriteArrayList<ShareOrderData>,
        position: EnumAdapterPosition,
    ) : AbstractOrderListAdapter(context, orders, position) {
        /**
         * Sell rows take the colour resource cf44040; all other drawing is the base adapter's.
         */
        override fun getSellTypeColor(): Int = ContextCompat.getColor(context, R.color.cf44040)
    }
}
