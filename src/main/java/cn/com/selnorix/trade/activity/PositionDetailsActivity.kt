/*
 * Shows the details of one open position and offers the actions that can be taken on it. The
 * position is looked up by its order number in the shared ProductDataManager orders list. Its
 * side, volume, prices, charges and profit are rendered, and the favorite, share, partial close,
 * repeat order, TP/SL and close actions are offered. Closing goes through account-dependent
 * dialogs that only set mViewModel.confirmStep. The view model's result LiveData then leads to a
 * misquote dialog, an info dialog or a success dialog, and the success path removes the order from
 * the shared list and posts an app event.
 */
package cn.com.selnorix.trade.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.common.view.dialog.QuickCloseOrderDialog
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.common.view.share.ShareDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppEventBus
import unnamed.CollectionUtils
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.NumberUtils
import unnamed.OrderUtils
import unnamed.PendingDetailsViewModel
import unnamed.PopupBuilder
import unnamed.PositionDetailsBinding
import unnamed.PriceMisquoteManager
import unnamed.ProductDataManager
import unnamed.StringUtils
import unnamed.ThemeManager
import unnamed.UserSession
import unnamed.ValueFormatter
import unnamed.ViewExtensions

/**
 * Uses one onClick for the title bar icons and for every view wired through the binding, and acts
 * as an EventSubscriber on EventBus2 from initData until onDestroy.
 */
class PositionDetailsActivity : BaseMvvmActivity<PositionDetailsBinding, PendingDetailsViewModel>(), EventSubscriber {
    /**
     * Each color is resolved from resources on first use and cached for the activity's lifetime.
     * Both the side label and the profit texts use these colors.
     */
    private val buyColorLazy:Lazy<Int> = lazy { ContextCompat.getColor(this, R.color.c13b16f) }
    private val sellColorLazy:Lazy<Int> = lazy { ContextCompat.getColor(this, R.color.ce91545) }

    override fun createViewModel(): PendingDetailsViewModel = obtainViewModel(this, PendingDetailsViewModel::class.java)

    override fun getLayoutId(): Int = R.layout.activity_position_details

    override fun initListener() {
        super.initListener()
        mBinding.titleBar.ivLeft.setOnClickListener(this)
        mBinding.titleBar.ivRight.setOnClickListener(this)
        mBinding.titleBar.ivEnd.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Unregistering before registering keeps the subscription single if initData runs more
        // than once.
        EventBus2.instance.run {
            unregister(this@PositionDetailsActivity)
            register(this@PositionDetailsActivity)
        }
        // Only the exact extra value "KLine" sets the flag. When the extra is absent the flag
        // keeps the view model's value.
        if ("KLine" == intent.extras?.getString("is_from"))
            mViewModel.isFromKLine = true

        // When no order in the shared list matches, mViewModel.order becomes null, and bindOrder
        // and updateProfit then return without touching the views.
        val orderNumber = intent.extras?.getString("param_order_number","")
        mViewModel.order = ProductDataManager.instance.orders.find {
            it.order == orderNumber
        }
    }

    override fun initView() {
        super.initView()
        mBinding.titleBar.tvTitle.text = getString(R.string.position_details)
        mBinding.titleBar.ivRight.visibility = View.VISIBLE
        mBinding.titleBar.ivRight.setImageResource(R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        mBinding.titleBar.ivEnd.visibility = View.VISIBLE
        mBinding.titleBar.ivEnd.setImageResource(R.drawable.draw_bitmap_share_c1d1d1d_cffffff)
        bindOrder()
    }

    override fun observeData() {
        super.observeData()
        mViewModel.favorite.observe(this) {
            mBinding.titleBar.ivRight.setImageResource(if (it) R.drawable.bitmap_collect_cf44040 else R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        }

        // React to the response code of the close-order request
        mViewModel.result.observe(this) {
            // Only the two listed codes are handled specially. Any other code, and a null result,
            // goes to the else branch.
            when (it?.code) {
                "10500181" -> {
                    showPriceMisquoteDialog()
                }
                "10500173" -> {
                    // it!! holds here because matching a code implies the result is non-null.
                    GenericDialog.Builder()
                        .setDetailString(it!!.info)
                        .setOneButton(true)
                        .show(this)
                }
                else -> {
                    showCloseSuccess()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> finish()
            R.id.ivRight -> {
                // The favorite icon is not set here; it changes when the favorite LiveData
                // observer sees a new value.
                mViewModel.selectSymbol(StringUtils.ifNull(mViewModel.order?.symbol))
            }
            R.id.ivEnd ->
                ShareDialog(this@PositionDetailsActivity, 4100).share(
                        order = mViewModel.order
                )
            // The activity finishes in both cases. ProductDetailsActivity is opened first only
            // when hasProduct is false.
            R.id.ivKLine ->
                mViewModel.run {
                    if (!hasProduct)
                        startPage(ProductDetailsActivity::class.java, Bundle().apply {
                            putString("product_name_en", order?.symbol ?: "um")
                            putString("param_order_number", order?.order ?: "")
                        })
                    finish()
                }
            R.id.tvPnlTitle -> {
                showInfoPopup(mBinding.pnlTitle.text.toString(), getString(R.string.the_current_profit_excluding_other_charges))
            }
            R.id.tvNetPnlTitle -> {
                showInfoPopup(mBinding.netPnlTitle.text.toString(), getString(R.string.the_profit_and_including_other_charges))
            }
            R.id.tvChargesTitle -> {
                showInfoPopup(mBinding.chargesTitle.text.toString(), getString(R.string.the_commissions_and_all_the_account))
            }
            R.id.tvSwapTitle -> {
                showInfoPopup(mBinding.swapTitle.text.toString(), getString(R.string.the_rollover_interest_either_trading_hours))
            }
            // The whole order object is passed as a Serializable, so the next screen works on a
            // copy of this activity's data.
            R.id.tvPartiallyClose -> startPage(CloseOrderActivity::class.java, Bundle().apply {
                putSerializable("param_order_data", mViewModel.order)
            })
            // Prefills a new order with this position's type, symbol and volume.
            R.id.tvRepeatOrder -> startPage(NewOrderActivity::class.java, Bundle().apply {
                putString("param_order_type", StringUtils.ifNull(mViewModel.order?.cmd))
                putString("param_order_name_product", mViewModel.order?.symbol ?: "")
                putString("param_order_volume", mViewModel.order?.volume ?: "")
            })
            R.id.tvTpSl -> startPage(SetStopLossTakeProfitActivity::class.java, Bundle().apply {
                putSerializable("param_order_data", mViewModel.order)
            })
            R.id.tvClose -> this.handleCloseClick()
        }
    }

    fun handleCloseClick() {
        // With account type "0" the user goes straight to the Yes/No confirm. With "2"
        // QuickCloseOrderDialog comes first: its left button sets closeType 1 and confirmStep 1
        // without that confirm, and its right button opens the confirm. With any other type,
        // confirmStep is set to 1 at once.
        when (UserSession.accountType) {
            "0" ->
                showCloseConfirm()
            "2" ->
                QuickCloseOrderDialog.Builder()
                        .setRightClick { showCloseConfirm() }
                        .setLeftClick {
                            mViewModel.closeType = 1
                            mViewModel.confirmStep = 1
                        }
                        .show(this)
            else -> mViewModel.confirmStep = 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routes clicks from the binding's clickable views to onClick, where their ids are
        // matched.
        mBinding.setOnClickListener(this)
    }

    override fun updateFavoriteState() {
        super.updateFavoriteState()
        // The favorite flag is true when any product in the shared list has this order's symbol.
        mViewModel.favorite.value = ProductDataManager.instance.products.any {
            it.symbol == mViewModel.order?.symbol
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in initData.
        EventBus2.instance.unregister(this)
    }

    fun showCloseConfirm() {
        GenericDialog.Builder()
            .setDetailString(getString(R.string.close_trade))
            .setLeftButtonString(getString(R.string.no))
            .setRightButtonString(getString(R.string.yes_confirm))
            .setRightClick {
                // Only the Yes button moves confirmStep; No just closes the dialog.
                mViewModel.confirmStep = 1
            }
            .show(this)
    }

    fun bindOrder() {
        val viewData = mViewModel.order ?: return
        // The label text, text color and background all follow the buy/sell decision taken from
        // cmd.
        if (OrderUtils.orderLabelIsBuy(viewData.cmd)) {
            mBinding.sideLabel.text = "Buy"
            mBinding.sideLabel.setTextColor(getBuyColor())
            mBinding.sideLabel.setBackgroundResource(R.drawable.shape_c1f00c79c_r4)
        } else {
            mBinding.sideLabel.text = "Sell"
            mBinding.sideLabel.setTextColor(getSellColor())
            mBinding.sideLabel.setBackgroundResource(R.drawable.shape_c1dc3161_r4)
        }
        mBinding.symbolText.text = StringUtils.ifNull(viewData.symbol)
        // Because refreshOrderView delegates to updateProfit, the profit, total profit and close
        // price views are filled as part of this bind.
        refreshOrderView()
        mBinding.volumeText.text = "${NumberUtils.formatDecimal(viewData.volume, 2)} ${getString(R.string.lots)}"
        mBinding.openPriceText.text = viewData.openPrice
        // A missing stop loss or take profit is shown as "0.00".
        mBinding.stopLossText.text = viewData.stopLoss ?: "0.00"
        mBinding.takeProfitText.text = viewData.takeProfit ?: "0.00"
        // Commission and swap are formatted amounts followed by the view model's currency.
        mBinding.commissionText.text = "${viewData.commission?.let { NumberUtils.formatAmount(it) }} ${mViewModel.currency}"
        mBinding.swapText.text = "${viewData.swap?.let { NumberUtils.formatAmount(it) }} ${mViewModel.currency}"
        mBinding.openTimeText.text = StringUtils.ifNull(viewData.openTimeStr)
        mBinding.orderText.text = "#${StringUtils.ifNull(viewData.order)}"
    }

    override fun refreshOrderView() = updateProfit()

    fun updateProfit() {
        val viewData = mViewModel.order ?: return
        // The two rules differ at zero. profit uses >= 0, so a profit of 0 gets the buy color.
        // totalProfit needs compare(...) == 1, so a totalProfit of "0" gets the sell color.
        ViewExtensions.setTextColor(mBinding.profitText, if (viewData.profit >= 0f) getBuyColor() else getSellColor())
        ViewExtensions.setTextColor(mBinding.totalProfitText, if (NumberUtils.compare(viewData.totalProfit, "0") == 1) getBuyColor() else getSellColor())
        // The formatting runs in a lifecycle-bound coroutine, so it is cancelled if the activity
        // is destroyed before the texts are set.
        lifecycleScope.launch {
            val profit = ValueFormatter.formatProfit(viewData.profit)
            val totalProfit = ValueFormatter.formatWithCurrency(viewData.totalProfit, mViewModel.currency)
            val closePrice = ValueFormatter.formatPrice(viewData.closePrice, viewData.digits)
            withContext(Dispatchers.Main) {
                ViewExtensions.setText(mBinding.profitText, "$profit ${mViewModel.currency}")
                ViewExtensions.setText(mBinding.totalProfitText, "$totalProfit ${mViewModel.currency}")
                ViewExtensions.setText(mBinding.closePriceText, closePrice)
            }
        }
    }

    fun showCloseSuccess() {
        GenericDialog.Builder()
                .setTitle(getString(R.string.close_confirmed))
                .setIconRes(ThemeManager.instance.resolve(this, R.attr.icon2FASuccessful))
                .setShowCloseIcon(true)
                .setCloseIconClick { finish() }
                .setHideButton(true)
                .show(this)

        // Removes the closed order from the shared orders list by order number. The string event
        // is posted after the removal, so screens that reload orders on that event no longer see
        // it.
        CollectionUtils.removeIf(ProductDataManager.instance.orders) {
            it.order == mViewModel.order?.order
        }
        AppEventBus.getDefault().post("data_success_order")
    }

    fun showPriceMisquoteDialog() {
        GenericDialog.Builder()
            .setTitle(getString(R.string.do_you_wish_order_at_x, if (mViewModel.order?.cmd == "0") mViewModel.order?.bid.toString() else mViewModel.order?.ask.toString()))
            .setDetailString(getString(R.string.price_misquote_by_incurred))
            .setLeftClick {
                // The left button confirms through PriceMisquoteManager rather than through the
                // view model.
                PriceMisquoteManager.instance.confirm()
            }
            .setRightClick {
                // The right button sets confirmStep back to 0.
                mViewModel.confirmStep = 0
            }
            .show(this)
    }

    fun showInfoPopup(title: String, content: String) {
        // Shows the title and explanatory text in a custom bottom popup built by PopupBuilder.
        PopupBuilder.Builder(this).asCustom(InfoBottomListXPopup(this, title, content))
                .show()
    }

    /**
     * Used for the buy side label and for non-negative or positive profit values.
     */
    fun getBuyColor(): Int = buyColorLazy.value

    fun getSellColor(): Int = sellColorLazy.value
}
