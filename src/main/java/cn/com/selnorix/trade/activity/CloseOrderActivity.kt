/*
 * Screen for closing some or all of one open order's volume. The order arrives as a serialized
 * extra, is drawn once by fillOrderInfo, and is then redrawn by refreshOrderView from the shared
 * product and order lists in ProductDataManager, replacing presenter.orderData each time. The user
 * edits the volume by hand or with the step buttons; the presenter sends the close, and the view
 * callbacks update the shared order list and show the result. EventBus2 registration happens in
 * fillOrderInfo and is undone in onDestroy.
 */
package cn.com.selnorix.trade.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseFrameActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.init.ShareOrderData
import cn.com.selnorix.trade.model.CloseOrderModel
import cn.com.selnorix.trade.presenter.CloseOrderPresenter
import cn.com.selnorix.ui.common.activity.AccountErrorDialogActivity
import unnamed.ActivityStack
import unnamed.CloseOrderBinding
import unnamed.CloseOrderView
import unnamed.ColoredTextSetter
import unnamed.ConfirmDialog
import unnamed.EventBus
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.NumberUtils
import unnamed.ProductDataManager
import unnamed.SimpleTextWatcher
import unnamed.ThemeManager
import unnamed.TradeManager
import unnamed.UserSession
import unnamed.ViewExtensions

@SuppressLint("SetTextI18n")
class CloseOrderActivity :
    BaseFrameActivity<CloseOrderPresenter, CloseOrderModel>(),
    CloseOrderView,
    EventSubscriber {

    private val binding by lazy { CloseOrderBinding.inflate(layoutInflater) }

    /**
     * A value of "0.0" means the limits have not been loaded yet; refreshOrderView fills
     * minVolume, maxVolume, stepVolume and digits only while it still holds that value.
     */
    private var minVolume: String = "0.0"
    /**
     * Taken from the order's volume on the first refresh, so the up button can never go above the
     * volume currently held.
     */
    private var maxVolume: String = "1.0"
    private var stepVolume: String? = "0.0"
    private var digits = 0
    private val currency by lazy { UserSession.currency() }
    private val upColor by lazy { ContextCompat.getColor(context, R.color.c13b16f) }
    private val downColor by lazy { ContextCompat.getColor(context, R.color.ce91545) }
    private val upBackground by lazy {
        ContextCompat.getDrawable(
            context, R.drawable.draw_order_trade_type_bg_select_up
        )
    }
    private val downBackground by lazy {
        ContextCompat.getDrawable(
            context, R.drawable.draw_order_trade_type_bg_select_down
        )
    }

    /**
     * Removes the position details screen from the stack as well, so finishing this screen does
     * not return to details of an order that may be gone.
     */
    private fun navigateToPositions() {
        ActivityStack.get().removeActivity(PositionDetailsActivity::class.java)
        finish()
    }

    /**
     * Two entries count as the same order when their order fields are equal, whatever their other
     * fields hold.
     */
    private fun isSameOrder(data: ShareOrderData): Boolean {
        return data.order == presenter.orderData?.order
    }

    /**
     * Limits the volume field to at most three integer digits and two decimals by deleting one
     * character per pass. Edits made in afterTextChanged fire the watcher again, so a longer paste
     * is trimmed over several passes.
     */
    private class DecimalInputWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            val sStr: String = s.toString()
            if (sStr.contains(".")) {
                val dotIndex = sStr.indexOf(".")
                // A leading dot, as in ".5", is left untouched.
                if (dotIndex <= 0) return
                if (sStr.length - dotIndex - 1 > 2) {
                    // Removes the third decimal, e.g. "12.345" becomes "12.34".
                    s.delete(dotIndex + 3, dotIndex + 4)
                    return
                }
                if (dotIndex > 3) {
                    // Removes the digit just before the dot, e.g. "1234.5" becomes "123.5".
                    s.delete(dotIndex - 1, dotIndex)
                }
            } else {
                if (sStr.length > 3) {
                    // Drops the last digit, e.g. "1234" becomes "123".
                    s.delete(sStr.length - 1, sStr.length)
                }
            }
        }
    }

    private val volumeWatcher by lazy { DecimalInputWatcher() }

    override fun onCloseConfirmed() {
        // The flag is set when the whole volume was closed: drop the order, otherwise reduce its volume
        if (presenter.isPartiallyClose()) {
            ProductDataManager.instance.get().orders.removeAll { isSameOrder(it) }
        } else {
            val data = ProductDataManager.instance.get().orders.firstOrNull {
                it.order == presenter.orderData?.order
            }
            data?.apply {
                // Leaves the remainder in the shared list, e.g. volume 1.00 with closeVolume 0.40
                // becomes 0.60.
                volume = NumberUtils.subtract(presenter.orderData?.volume, presenter.closeVolume)
            }
        }
        // Posted after the shared list has changed, so listeners read the updated orders.
        EventBus.get().post("refresh_order_data_share")
        // The dialog has no buttons; its close icon is the only way forward, and it leaves through
        // navigateToPositions.
        GenericDialog.Builder()
            .setTitle(getString(R.string.close_confirmed))
            .setIconRes(ThemeManager.instance.get().getAttrRes(context, R.attr.icon2FASuccessful))
            .setShowCloseIcon(true).setCloseIconClick {
                navigateToPositions()
            }
            .setHideButton(true).show(this)
    }

    override fun refreshOrderView() {
        // Returns without drawing anything when the symbol is no longer among the loaded products.
        val productData = ProductDataManager.instance.get().products.firstOrNull {
            TextUtils.equals(it.symbol, presenter.orderData?.symbol)
        } ?: return
        presenter.productData = productData
        ViewExtensions.updateText(
            binding.tvOrderType, when (presenter.orderData?.cmd) {
                "1", "5", "3" -> "Sell"
                else -> "Buy"
            }
        )
        // Cmd "1", "5" and "3" show the bid price; every other cmd shows the ask price.
        ColoredTextSetter.instance.setColoredText(
            binding.tvPrice, when (presenter.orderData?.cmd) {
                "1", "5", "3" -> {
                    NumberUtils.formatPrice(productData.bid, productData.digits, false)
                }
                else -> NumberUtils.formatPrice(productData.ask, productData.digits, false)
            }
        )
        when (presenter.orderData?.cmd) {
            "1", "5", "3" -> {
                // A type of 1 selects the up colour and background; any other value selects the
                // down ones.
                when (productData.bidType) {
                    1 -> {
                        ViewExtensions.updateTextColor(binding.tvPrice, upColor)
                        binding.priceLayout.background = upBackground
                    }
                    else -> {
                        ViewExtensions.updateTextColor(binding.tvPrice, downColor)
                        binding.priceLayout.background = downBackground
                    }
                }
            }
            else -> {
                when (productData.askType) {
                    1 -> {
                        ViewExtensions.updateTextColor(binding.tvPrice, upColor)
                        binding.priceLayout.background = upBackground
                    }
                    else -> {
                        ViewExtensions.updateTextColor(binding.tvPrice, downColor)
                        binding.priceLayout.background = downBackground
                    }
                }
            }
        }
        val orderData = ProductDataManager.instance.get().orders.firstOrNull {
            it.order == presenter.orderData?.order
        } ?: return
        presenter.orderData = orderData
        if (minVolume == "0.0") {
            minVolume = productData.minvolume ?: "0.0"
            maxVolume = orderData.volume ?: "0.0"
            stepVolume = productData.stepvolume
            digits = productData.digits
        }
        // Scales the order's profit by the share of volume being closed. For example, profit 50
        // with volume 1.0 and 0.4 entered gives 20.
        val yields = orderData.profit * NumberUtils.toDoubleOr(
            binding.etVolume.text.toString().trim()
        ) / NumberUtils.toDoubleOr(orderData.volume)
        ViewExtensions.updateText(
            binding.tvCloseProfit, NumberUtils.formatAmount(
                yields
            ) + currency
        )
        // A value of exactly zero is shown in the down colour.
        ViewExtensions.updateTextColor(
            binding.tvCloseProfit,
            if (yields > 0) upColor else downColor
        )
        ViewExtensions.updateText(
            binding.tvProfit, NumberUtils.formatAmount(
                orderData.profit
            ) + currency
        )
        ViewExtensions.updateTextColor(
            binding.tvProfit,
            if (orderData.profit > 0) upColor else downColor
        )

        // The digits must be set before the prices so that both are shown with the product's
        // precision.
        binding.priceView.setDigits(productData.digits)

        binding.priceView.setPrices(
            NumberUtils.toFloatOr(
                NumberUtils.roundToDigits(
                    productData.bid, productData.digits, false
                )
            ),
            NumberUtils.toFloatOr(
                NumberUtils.roundToDigits(
                    productData.ask, productData.digits, false
                )
            )
        )

    }

    override fun onClick(v: View) {
        super.onClick(v)

        when (v.id) {
            // ivLeft is bound through the title bar in bindListeners.
            R.id.ivLeft -> finish()
            R.id.tvNext -> {
                // The field text is passed as entered. Only the step buttons format it to two
                // decimals.
                presenter.closeVolume = binding.etVolume.text.toString()
                // The full-close flag compares the values numerically, so "1.0" and "1.00" match.
                // Because the field is pre-filled with orderData.volume, an untouched field always matches.
                presenter.setPartiallyClose(
                    presenter.orderData?.volume?.let {
                        NumberUtils.compare(binding.etVolume.text.toString(), it) == 0
                    } == true
                )
                // The result returns through the view callbacks, such as onCloseConfirmed,
                // showPriceConfirm or showAccountError.
                presenter.closeOrder()
            }
            R.id.ivHandCountUp -> {
                val volume = binding.etVolume.text.toString()
                // A null stepVolume is passed to NumberUtils as it is.
                val newVolume = NumberUtils.add(volume, stepVolume)
                // The stepped value must not exceed maxVolume, and it must stay below 1000.
                if (NumberUtils.compare(newVolume, maxVolume) != 1) {
                    if (NumberUtils.compare(newVolume, "1000") == -1) {
                        // For example, 0.50 plus a step of 0.01 with maxVolume 1.00 sets the field
                        // to "0.51".
                        binding.etVolume.setText(NumberUtils.formatVolume(newVolume, 2, false))
                    }
                }
            }
            R.id.ivHandCountDown -> {
                val volume = binding.etVolume.text.toString()
                val newVolume = NumberUtils.subtract(volume, stepVolume)
                // Steps down only while the stepped value stays at or above minVolume.
                if (NumberUtils.compare(newVolume, minVolume) != -1) {
                    if (NumberUtils.compare(newVolume, "1000") == -1) {
                        // For example, 0.02 minus a step of 0.01 with minVolume 0.01 gives "0.01",
                        // and a further press is ignored.
                        binding.etVolume.setText(NumberUtils.formatVolume(newVolume, 2, false))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call made in fillOrderInfo.
        EventBus2.get().unregister(this)
        binding.etVolume.removeTextChangedListener(volumeWatcher)
    }

    override fun showAccountError() {
        openActivity(
            AccountErrorDialogActivity::class.java, Bundle().apply {
                putInt("type_account_error", 2)
            }
        )
    }

    override fun showPriceConfirm() {
        // Offers to close at the order's closePrice. The left button hands the misquote to
        // TradeManager, and the right button sends the close again.
        ConfirmDialog(dialogContext())
            .setMessage(getString(R.string.do_you_wish_order_at_x, presenter.orderData?.closePrice))
            .setSubMessage(getString(R.string.price_misquote_by_incurred))
            .setListener(object : ConfirmDialog.Listener {
                override fun onLeftClick() {
                    TradeManager.instance.get().onPriceMisquote()
                }

                override fun onRightClick() {
                    // Repeats the volume capture and full-close check from the tvNext branch,
                    // since the field may have changed since then.
                    presenter.closeVolume = binding.etVolume.text.toString()
                    presenter.setPartiallyClose(
                        presenter.orderData?.volume?.let {
                            NumberUtils.compare(binding.etVolume.text.toString(), it) == 0
                        } == true
                    )
                    presenter.closeOrder(0)
                }
            }).show()
    }

    override fun bindListeners() {
        super.bindListeners()
        binding.titleBar.ivLeft.setOnClickListener(this)
        binding.ivHandCountUp.setOnClickListener(this)
        binding.ivHandCountDown.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)
        // The watcher is a single lazily created instance, so onDestroy can remove the same object
        // that was added here.
        binding.etVolume.addTextChangedListener(volumeWatcher)
    }

    override fun readIntentData() {
        super.readIntentData()
        val productData = intent?.extras?.getSerializable("param_order_data")
        // finish() does not stop this method. With a null extra, the nullable cast still runs and
        // presenter.orderData becomes null.
        if (productData == null) finish()
        presenter.orderData = productData as ShareOrderData?
    }

    override fun fillOrderInfo() {
        super.fillOrderInfo()
        binding.titleBar.tvTitle.text = getString(R.string.partially_close)
        // A currency of JPY gets no profit decimals; every other currency gets two.
        presenter.profitDigits = if (currency == "JPY") 0 else 2
        val orderData = presenter.orderData
        binding.tvSymbol.text = orderData?.symbol
        binding.tvOrderId.text = "#${orderData?.order}"
        // Pre-filling the field with the full volume makes the first close estimate equal to the
        // whole profit.
        binding.etVolume.setText(orderData?.volume ?: "0.00")
        // Displayed as "(min-volume)", e.g. "(0.01-1.00)", with fallbacks where the order lacks
        // either value.
        binding.tvVolumeRange.text = "(${orderData?.minvolume ?: "0.01"}-${orderData?.volume ?: "0.00"})"
        binding.tvTakeProfit.text = orderData?.takeProfit ?: "0.00"
        binding.tvStopLoss.text = orderData?.stopLoss ?: "0.00"
        // Same proportional estimate as in refreshOrderView, with a missing profit treated as 0.0.
        val yields = (orderData?.profit ?: 0.0) * NumberUtils.toDoubleOr(
            binding.etVolume.text.toString().trim()
        ) / NumberUtils.toDoubleOr(orderData?.volume)
        binding.tvCloseProfit.text = NumberUtils.formatAmount(
            yields
        ) + currency
        binding.tvCloseProfit.setTextColor(
            ContextCompat.getColor(
                this@CloseOrderActivity,
                if (yields > 0) R.color.c13b16f else R.color.ce91545
            )
        )
        binding.tvProfit.text = NumberUtils.formatAmount(orderData?.profit ?: 0.0) + currency
        binding.tvProfit.setTextColor(
            ContextCompat.getColor(
                this@CloseOrderActivity,
                if ((orderData?.profit ?: 0.0) > 0) R.color.c13b16f else R.color.ce91545
            )
        )

        // Registered last, after the initial values are drawn.
        EventBus2.get().register(this)
    }

}
