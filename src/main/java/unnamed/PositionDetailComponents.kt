/*
 * Two blocks of the position detail page share one view model and look up the order through
 * currentOrder, which takes the order with orderId from the refreshed position list and stores it
 * in orderBean. The info block redraws on attach and on each product data change, and closes the
 * page once the lookup finds nothing. The action block wires its two buttons on attach and only
 * shows or hides the close button on data changes, reading orderBean as last stored by a lookup
 * rather than looking up again. Each button looks the order up again at tap time, so a dialog gets
 * the latest copy of the position.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareOrderData
import cn.com.torrovo.trade.dialog.BottomClosePositionDialogMain
import cn.com.torrovo.trade.dialog.BottomTakeProfitStopLossDialog
import cn.com.torrovo.trade.viewmodel.TradesPositionDetailViewModel
import cn.com.torrovo.trade.viewmodel.ClosePositionViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * 持仓详情的当前订单：从行情刷新后的持仓列表里重新取，已不在列表里（已平仓）时为 null。
 */
private fun TradesPositionDetailViewModel.currentOrder(): ShareOrderData? =
    findOrder(orderId)?.also { orderBean = it }

/**
 * 持仓详情的信息块：品种、方向与手数、浮动盈亏、开仓价、现价和止盈止损，随行情刷新；
 * 持仓已平掉时关闭页面。
 */
class PositionDetailInfoComponent(
    private val activity: FragmentActivity,
    private val binding: ActivityTradesPositionDetailBinding,
    private val viewModel: TradesPositionDetailViewModel,
) : Performance() {

    override fun onAttach() {
        bind()
    }

    override fun onProductDataChanged() {
        bind()
    }

    private fun bind() {
        // Besides returning the order, this lookup refreshes orderBean, which the action block
        // reads to decide whether its close button is visible.
        val order = viewModel.currentOrder()
        if (order == null) {
            // The isFinishing check stops finish from being called again when another quote update
            // arrives while the page is already closing.
            if (!activity.isFinishing) activity.finish()
            return
        }
        val digits = order.digits
        binding.tvSymbol.text = order.symbol.orEmpty()
        // Blank parts are dropped and the rest are joined with two spaces, e.g. "Buy", "0.01 lots"
        // and "#123" become "Buy  0.01 lots  #123".
        binding.tvOrderInfo.text = listOf(
            OrderTypes.getOrderTypeName(order.orderType),
            "${order.volume.orEmpty()} ${activity.getString(R.string.lots)}",
            "#${order.orderId.orEmpty()}",
        ).filter { it.isNotBlank() }.joinToString("  ")
        val profit = order.profit
        // Only a positive profit gets an added "+"; zero and negative values get no sign added
        // here, and the account currency follows the amount.
        binding.tvProfit.text = "${activity.getString(R.string.pnl)} ${if (profit > 0) "+" else ""}${
            NumberFormatUtils.formatAmount(profit)
        } ${UserSession.getCurrencyType()}"
        // The colour uses the same sign test as the "+": rise colour above zero, fall colour
        // below, and the theme's text colour at exactly zero.
        binding.tvProfit.setTextColor(
            when {
                profit > 0 -> activity.getColor(R.color.c00c79c)
                profit < 0 -> activity.getColor(R.color.cf44040)
                else -> ThemeUtils.getAttrColor(activity, R.attr.color_c1e1e1e_cebffffff)
            }
        )
        binding.tvOpenPrice.text =
            "${activity.getString(R.string.entry_price)} ${NumberFormatUtils.format(order.openPrice, digits)}"
        // 买单按卖价（bid）平仓，卖单按买价（ask）平仓
        val current = if (OrderTypes.isBuyOrder(order.orderType)) order.bid else order.ask
        binding.tvCurrentPrice.text =
            "${activity.getString(R.string.current_price)} ${NumberFormatUtils.format(current.toString(), digits)}"
        // A take-profit or stop-loss that is null, blank or numerically zero (so "0.00" as well)
        // counts as unset and shows as "--".
        val tp = order.tp.takeUnless { it.isNullOrBlank() || NumberFormatUtils.compare(it, "0") == 0 }
        val sl = order.sl.takeUnless { it.isNullOrBlank() || NumberFormatUtils.compare(it, "0") == 0 }
        binding.tvTpSl.text = "${activity.getString(R.string.tp_sl)} ${
            tp?.let { NumberFormatUtils.format(it, digits) } ?: "--"
        } / ${sl?.let { NumberFormatUtils.format(it, digits) } ?: "--"}"
    }
}

/**
 * 持仓详情的操作块：修改止盈止损，和一键平仓（平仓弹窗；持仓平完后页面自行关闭）。
 */
class PositionDetailActionComponent(
    private val activity: FragmentActivity,
    private val binding: ActivityTradesPositionDetailBinding,
    private val viewModel: TradesPositionDetailViewModel,
) : Performance() {

    override fun onAttach() {
        binding.btnQuickClose.setButtonText(activity.getString(R.string.close_trade))
        // Each tap looks the order up again, so neither dialog opens for a position that is no
        // longer in the list.
        binding.tvEditTpSl.clickNoRepeat { editTakeProfitStopLoss() }
        binding.btnQuickClose.clickNoRepeat { closePosition() }
    }

    override fun onProductDataChanged() {
        // Visibility follows orderBean rather than a fresh lookup, so it reflects the last lookup;
        // a null orderBean hides the button.
        binding.btnQuickClose.visibility = if (viewModel.orderBean == null) View.GONE else View.VISIBLE
    }

    private fun editTakeProfitStopLoss() {
        val order = viewModel.currentOrder() ?: return
        BottomTakeProfitStopLossDialog.TakeProfitBuilder(activity, order).build().show()
    }

    private fun closePosition() {
        val order = viewModel.currentOrder() ?: return
        // The provider is scoped to the activity, so every tap reuses the same close view model.
        val close = ViewModelProvider(activity)[ClosePositionViewModel::class.java]
        // Both callbacks close through the same view model: one passes the result's orderData and
        // closeVolume, the other passes the order with its own closeVolume.
        BottomClosePositionDialogMain.DialogBuilder(activity)
            .withTitle(activity.getString(R.string.close_trade))
            .withOrder(order)
            .withCloseSuccess { close.closePosition(it.orderData, it.closeVolume) }
            .withCloseOrder { close.closePosition(it, it.closeVolume) }
            .build()
            .show()
    }
}
