/*
 * Shows one open trading position, found by its display order id in the shared position list, and
 * offers favoriting, sharing, full or partial close, repeating the order and editing stop-loss and
 * take-profit. initParam subscribes to the event bus and stores the matched order in the view
 * model. initView and initData then fill the layout and favorite state from that order.
 * createObserver reacts to favorite and close-success results, and onCallback refreshes only the
 * profit fields. Every view update reads the order from the view model and stops early when no
 * order matched.
 */
package cn.com.selnorix.trade.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.dialog.QuickCloseOrderDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.share.ShareManager
import cn.com.selnorix.trade.st.activity.StCloseOrderActivity
import cn.com.selnorix.trade.st.activity.StSetStopLossTakeProfitActivity
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.NumberFormatter
import unnamed.NumberUtils
import unnamed.PendingDetailsViewModel
import unnamed.ProductDataManager
import unnamed.StringUtils
import unnamed.ThemeManager
import unnamed.UserSession
import unnamed.ColoredTextSetter
import unnamed.ViewExtensions
import unnamed.l91
import unnamed.lt2
import unnamed.z5b
import unnamed.ActivityPositionDetailsBinding

class StPositionDetailsActivity :
    BaseMvvmActivity<ActivityPositionDetailsBinding, PendingDetailsViewModel>(), EventSubscriber {

    /**
     * Used for a non-negative profit and net profit in updateProfitColors; it is the same color
     * resource as the Buy label.
     */
    private val buyColor by lazy { ContextCompat.getColor(this, R.color.c13b16f) }
    private val sellColor by lazy { ContextCompat.getColor(this, R.color.cd2fc61) }

    override fun initListener() {
        super.initListener()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.layoutTitle.ivEnd.setOnClickListener(this)
    }

    override fun initParam() {
        super.initParam()
        // Unregister first so the activity is subscribed only once
        EventBus2.getInstance().unregister(this)
        EventBus2.getInstance().register(this)
        // Only the exact value "KLine" sets the flag; the ivKLine click later uses it to decide
        // whether to open product details.
        if ("KLine" == intent.extras?.getString("is_from")) {
            viewModel.setFromKLine(true)
        }
        val orderId = intent.extras?.getString("param_order_number", "")
        // The first order whose display id equals the extra wins; when nothing matches, null is
        // stored and all later view updates return early.
        viewModel.setOrderData(ProductDataManager.getInstance().getPositionOrderList().firstOrNull { it.orderIdDisplay == orderId })
    }

    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text = getString(R.string.position_details)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        binding.layoutTitle.ivRight.setImageResource(R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        binding.layoutTitle.ivEnd.visibility = View.VISIBLE
        binding.layoutTitle.ivEnd.setImageResource(R.drawable.draw_bitmap_share_c1d1d1d_cffffff)

        updateOrderViews()
    }

    override fun createObserver() {
        super.createObserver()
        // Swaps the title-bar favorite icon between filled and outline each time the favorite
        // state changes.
        viewModel.getCollectLiveData().observe(this) {
            binding.layoutTitle.ivRight.setImageResource(if (it) R.drawable.bitmap_collect_cf44040 else R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        }
        viewModel.getCloseSuccessLiveData().observe(this) {
            // The success dialog has no buttons, so its close icon is the only way out, and it
            // also finishes this screen.
            GenericDialog.Builder()
                .setTitle(getString(R.string.close_confirmed))
                .setIconRes(ThemeManager.getInstance().getAttrResId(this, R.attr.icon2FASuccessful))
                .setShowCloseIcon(true)
                .setCloseIconClick { finish() }
                .setHideButton(true)
                .show(this)
        }

        l91.F(ProductDataManager.getInstance().getPositionOrderList()) {
            // This match uses the internal orderId, unlike initParam, which looked the order up by
            // orderIdDisplay.
            it.orderId == viewModel.getOrderData()?.orderId
        }
        lt2.c().l("data_success_order")
    }

    override fun onCallback() {
        // Only the P&L texts, their colors and the current price are refreshed here; the other
        // fields keep the values written in updateOrderViews.
        updateProfitColors()
    }

    private fun handleCloseClick() {
        // Type "2" shows the quick dialog, "0" shows one yes/no confirmation, and any other value,
        // including null, closes at once with no prompt.
        val closeConfirmType = UserSession.getCloseOrderConfirmType()
        if ("2" == closeConfirmType) {
            QuickCloseOrderDialog.Builder()
                .setRightClick {
                    // The quick dialog's right button still asks for a second confirmation before
                    // closing.
                    GenericDialog.Builder()
                        .setDetailString(getString(R.string.close_trade))
                        .setLeftButtonString(getString(R.string.no))
                        .setRightButtonString(getString(R.string.yes_confirm))
                        .setRightClick {
                            viewModel.closeOrder(UserSession.getAccountId())
                        }
                        .show(this)
                }
                .setLeftClick {
                    // The mode is set before closeOrder so that call sees it; the other close
                    // paths never set a mode.
                    viewModel.setCloseOrderMode(1)
                    viewModel.closeOrder(UserSession.getAccountId())
                }
                .show(this)
        } else if ("0" == closeConfirmType) {
            GenericDialog.Builder()
                .setDetailString(getString(R.string.close_trade))
                .setLeftButtonString(getString(R.string.no))
                .setRightButtonString(getString(R.string.yes_confirm))
                .setRightClick {
                    viewModel.closeOrder(UserSession.getAccountId())
                }
                .show(this)
        } else {
            viewModel.closeOrder(UserSession.getAccountId())
        }
    }

    private fun updateOrderViews() {
        // Without an order, every view keeps its layout default.
        val order = viewModel.getOrderData() ?: return

        if (ColoredTextSetter.isBuyDirection(order.direction)) {
            // The direction label is fixed English text and is not a string resource.
            binding.tvOrderType.text = "Buy"
            binding.tvOrderType.setTextColor(ContextCompat.getColor(this, R.color.c13b16f))
            binding.tvOrderType.setBackgroundResource(R.drawable.shape_c1f00c79c_r4)
        } else {
            binding.tvOrderType.text = "Sell"
            binding.tvOrderType.setTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
            binding.tvOrderType.setBackgroundResource(R.drawable.shape_c1dc3161_r4)
        }

        binding.tvProductName.text = StringUtils.ifNull(order.product)

        updateProfitColors()
        binding.tvVolume.text = "${NumberUtils.formatDecimal(order.volume, 2)} ${getString(R.string.lots)}"
        binding.tvOpenPrice.text = order.openPrice
        // A missing stop-loss or take-profit is shown as "0.00" rather than left blank.
        binding.tvStopLoss.text = order.stopLoss ?: "0.00"
        binding.tvTakeProfit.text = order.takeProfit ?: "0.00"
        // For example, a commission of null shows "0.00" followed by the view model's currency; a
        // present value goes through formatAmount first.
        binding.tvCharges.text = "${order.commission?.let { NumberUtils.formatAmount(it) } ?: "0.00"} ${viewModel.getCurrency()}"
        binding.tvSwap.text = "${order.swap?.let { NumberUtils.formatAmount(it) } ?: "0.00"} ${viewModel.getCurrency()}"
        binding.tvOpenTime.text = order.openTimeMT4
        binding.tvOrderNumber.text = "#" + StringUtils.ifNull(order.orderIdDisplay)
    }

    override fun initViewModel(): PendingDetailsViewModel {
        return createViewModel(this, PendingDetailsViewModel::class.java)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.ivRight -> {
                viewModel.toggleCollect(StringUtils.ifNull(viewModel.getOrderData()?.product))
            }

            R.id.ivEnd -> {
                ShareManager(this, 4103).showShareDialog(
                    orderInfo = viewModel.getOrderData()
                )
            }

            R.id.ivKLine -> {
                // Coming from KLine, the tap just finishes and returns to that chart instead of
                // opening a second product details screen.
                if (!viewModel.isFromKLine()) {
                    val bundle = Bundle()
                    // The product name and display order id are passed so the product details
                    // screen can open on this instrument and order.
                    bundle.putString("product_name_en", viewModel.getOrderData()?.product ?: "um")
                    bundle.putString(
                        "param_order_number",
                        viewModel.getOrderData()?.orderIdDisplay
                            ?: ""
                    )
                    // The screen finishes after openActivity in both branches.
                    openActivity(ProductDetailsActivity::class.java, bundle)
                }
                finish()
            }

            R.id.tvPnlTitle -> {
                showInfoPopup(
                    binding.tvPnlTitle.text.toString(),
                    getString(R.string.the_current_profit_excluding_other_charges)
                )
            }

            R.id.tvNetPnlTitle -> {
                showInfoPopup(
                    binding.tvNetPnlTitle.text.toString(),
                    getString(R.string.the_profit_and_including_other_charges)
                )
            }

            R.id.tvChargesTitle -> {
                showInfoPopup(
                    binding.tvChargesTitle.text.toString(),
                    getString(R.string.the_commissions_and_all_the_account)
                )
            }

            R.id.tvSwapTitle -> {
                showInfoPopup(
                    binding.tvSwapTitle.text.toString(),
                    getString(R.string.the_rollover_interest_either_trading_hours)
                )
            }

            R.id.tvPartiallyClose -> {
                val bundle = Bundle()
                // The whole order object is passed serialized, so the close screen works on a
                // snapshot taken at tap time.
                bundle.putSerializable("param_order_data", viewModel.getOrderData())
                openActivity(StCloseOrderActivity::class.java, bundle)
            }

            R.id.tvRepeatOrder -> {
                val bundle = Bundle()
                // Direction, product and volume prefill the new order screen; a missing product or
                // volume is sent as an empty string.
                bundle.putString("param_order_type", StringUtils.ifNull(viewModel.getOrderData()?.direction))
                bundle.putString(
                    "param_order_name_product",
                    viewModel.getOrderData()?.product ?: ""
                )
                bundle.putString("param_order_volume", viewModel.getOrderData()?.volume ?: "")
                openActivity(NewOrderActivity::class.java, bundle)
            }

            R.id.tvTpSl -> {
                val bundle = Bundle()
                bundle.putSerializable("param_order_data", viewModel.getOrderData())
                openActivity(StSetStopLossTakeProfitActivity::class.java, bundle)
            }

            R.id.tvClose -> {
                handleCloseClick()
            }
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // Routes clicks from the bound layout to onClick, which is how ivKLine, the info titles
        // and the action buttons reach their branches.
        binding.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initParam so the destroyed activity stops receiving events.
        EventBus2.getInstance().unregister(this)
    }

    /**
     * The popup title is the tapped label's current text, and the body is the explanation string
     * resource chosen in onClick.
     */
    private fun showInfoPopup(title: String, body: String) {
        z5b.a(this)
            .a(
                InfoBottomListXPopup(this, title, body)
            )
            .G()
    }

    /**
     * Zero counts as a gain: a profit of 0.0 gets buyColor and -0.01 gets sellColor; profit and
     * net profit are colored independently.
     */
    private fun updateProfitColors() {
        val order = viewModel.getOrderData() ?: return
        ViewExtensions.updateTextColor(binding.tvPnl, if (order.profit >= 0.0) buyColor else sellColor)
        ViewExtensions.updateTextColor(binding.tvNetPnl, if (order.totalProfit >= 0.0) buyColor else sellColor)

        // Colors are set right away, while the text is set inside a coroutine on lifecycleScope,
        // so it is dropped if the activity is destroyed first.
        lifecycleScope.launch {
            val profit = NumberFormatter.formatNumber(order.profit)
            val totalProfit = NumberFormatter.formatNumber(order.totalProfit)
            // The close price is formatted with the order's own digits, so an order with digits 5
            // shows five decimals.
            val closePrice = NumberFormatter.formatByDigits(order.closePrice, order.digits)

            withContext(Dispatchers.Main) {
                // Each amount is followed by the view model's currency, the same suffix used for
                // charges and swap.
                ViewExtensions.updateText(binding.tvPnl, "$profit ${viewModel.getCurrency()}")
                ViewExtensions.updateText(binding.tvNetPnl, "$totalProfit ${viewModel.getCurrency()}")
                ViewExtensions.updateText(binding.tvCurrentPrice, closePrice)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_position_details
    }

    override fun initData() {
        super.initData()
        // The flag stays false when the favorites list is empty; otherwise it is true when any
        // favorite symbol equals the order's product.
        var bool = false
        viewModel.getCollectLiveData().run {
            ProductDataManager.getInstance().getCollectProductList().run {
                if (this.isNotEmpty()) {
                    bool = this.find { it.symbol == viewModel.getOrderData()?.product } != null
                }
            }
            // The computed flag is handed to the collect live data, whose observer sets the
            // initial favorite icon.
            o(bool)
        }
    }
}
