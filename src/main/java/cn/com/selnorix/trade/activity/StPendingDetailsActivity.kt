/*
 * Shows one pending order passed in through the intent, keeps its current price up to date and
 * lets the user favourite its symbol, open its chart, modify it or delete it. initData stores the
 * order and a flag for whether the screen was opened from the chart in the view model.
 * bindOrderData fills the fixed fields from that order, then calls updatePrices, which
 * refreshPrices also reruns on its own. The view model holds the order and exposes favourite and
 * delete-success LiveData, which observeViewModel turns into an icon change and a closing dialog.
 * The EventBus2 registration made in initData is removed in onDestroy.
 */
package cn.com.selnorix.trade.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.init.ShareOrderData
import cn.com.selnorix.data.init.StShareOrderData
import cn.com.selnorix.trade.st.activity.StModifyOrderActivity
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.OrderDirectionUtil
import unnamed.PendingDetailsBinding
import unnamed.PendingDetailsViewModel
import unnamed.ProductDataManager
import unnamed.ThemeManager
import unnamed.formatDecimal
import unnamed.formatPrice
import unnamed.ifNull
import unnamed.subtractDecimal

class StPendingDetailsActivity :
    BaseMvvmActivity<PendingDetailsBinding, PendingDetailsViewModel>(), EventSubscriber {
    override fun getLayoutId(): Int {
        return R.layout.activity_pending_details
    }

    override fun createViewModel(): PendingDetailsViewModel {
        return obtainViewModel(
            this,
            PendingDetailsViewModel::class.java
        )
    }

    override fun initListeners() {
        super.initListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Unregistering first means a repeated initData does not register this activity twice.
        EventBus2.getInstance().unregister(this)
        EventBus2.getInstance().register(this)
        val extras = intent.extras
        extras?.run {
            // Only the exact value "KLine" under "is_from" sets the flag; a missing key or any
            // other value leaves the view model's default.
            val isFromKLine: String? = getString("is_from")
            isFromKLine?.let {
                if ("KLine" == isFromKLine) {
                    viewModel.setFromKLine(true)
                }
            }
        }
        // A missing bundle or extra stores null, which makes bindOrderData and updatePrices return
        // without showing anything; an extra of another Serializable type makes the cast throw.
        viewModel.setStOrderData(intent?.extras?.getSerializable("param_order_data") as StShareOrderData?)
    }


    override fun initView() {
        super.initView()
        binding.layoutTitle.tvTitle.text = getString(R.string.order_details)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        // Starts with the not-favourite icon; the collect LiveData observer replaces it once
        // checkProductAvailable sets the real state.
        binding.layoutTitle.ivRight.setImageResource(R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        bindOrderData()
    }

    fun updatePrices() {
        val currentOrderData = viewModel.getStOrderData() ?: return
        // Copy the latest quote of the order's symbol
        val listProduct = ProductDataManager.getInstance().run {
            getProductList()
        }
        // Takes the first product whose symbol equals the order's product and copies its quote
        // into the order object held by the view model, so a later modify screen receives these
        // prices; with no match, the order's last stored quote is shown.
        var shareProductData = listProduct.find {
            it.symbol == currentOrderData.product
        }
        shareProductData?.run {
            currentOrderData.ask = ask
            currentOrderData.bid = bid
            currentOrderData.askType = askType
            currentOrderData.bidType = bidType
        }

        binding.tvOpenPrice.text = currentOrderData.openPrice.ifNull()
        // A buy order is shown at the ask and a sell at the bid, in the symbol's digits; a quote
        // type of 1 gives c13b16f and any other value cd2fc61, the same colours bindOrderData uses
        // for buy and sell.
        val isBuy = OrderDirectionUtil.isBuy(currentOrderData.direction)
        when (isBuy) {
            true -> {
                binding.tvCurrentPrice.text = (currentOrderData.ask).toString().formatPrice(
                    currentOrderData.digits
                )
                var resId = if (1 == currentOrderData.askType) {
                    R.color.c13b16f
                } else {
                    R.color.cd2fc61
                }
                binding.tvCurrentPrice.setTextColor(
                    ContextCompat.getColor(
                        this,
                        resId
                    )
                )
            }

            false -> {
                binding.tvCurrentPrice.text = (currentOrderData.bid).toString().formatPrice(
                    currentOrderData.digits
                )
                var resId = if (1 == currentOrderData.bidType) {
                    R.color.c13b16f
                } else {
                    R.color.cd2fc61
                }
                binding.tvCurrentPrice.setTextColor(
                    ContextCompat.getColor(
                        this,
                        resId
                    )
                )
            }
        }

        // The same side of the quote is reused for the distance from the open price.
        val price = when (isBuy) {
            true -> currentOrderData.ask
            false -> currentOrderData.bid
        }
        // Absolute distance between the current price and the open price
        val floatingUSDProfit =
            price.toString().subtractDecimal(currentOrderData.openPrice)
        // Dropping the minus sign shows the distance without direction, so a result of -0.0050 is
        // displayed as 0.0050.
        binding.tvPriceDiff.text = floatingUSDProfit.replace(
            "-",
            ""
        )
    }

    /**
     * Fills the fields that do not change with the quote; returns early while no order is stored.
     */
    fun bindOrderData() {
        val currentOrderData = viewModel.getStOrderData()
        if (null == currentOrderData) {
            return
        }
        binding.tvDirection.text = OrderDirectionUtil.getDirectionText(currentOrderData.direction)
        if (OrderDirectionUtil.isBuy(currentOrderData.direction)) {
            binding.tvDirection.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.c13b16f
                )
            )
            binding.tvDirection.setBackgroundResource(R.drawable.shape_c1f00c79c_r4)
        } else {
            binding.tvDirection.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.cd2fc61
                )
            )
            binding.tvDirection.setBackgroundResource(R.drawable.shape_c1dc3161_r4)
        }
        binding.tvProductName.text = currentOrderData.product.ifNull()
        // Called here so the prices appear together with the other fields on first display.
        updatePrices()
        binding.tvVolume.text =
            currentOrderData.volume.formatDecimal(
                2
            ) + " " + getString(R.string.lots)
        // A null stop loss or take profit is shown as "0.00"; an empty string is shown as it is.
        binding.tvStopLoss.text = currentOrderData.stopLoss ?: "0.00"
        binding.tvTakeProfit.text = currentOrderData.takeProfit ?: ("0.00")
        binding.tvOpenTime.text = currentOrderData.openTimeMT4
        binding.tvOrderId.text = "#" + currentOrderData.orderIdDisplay.ifNull()
    }

    /**
     * Reruns only the quote-dependent part of the screen.
     */
    override fun refreshPrices() {
        updatePrices()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                finish()
            }

            R.id.ivRight -> {
                val currentOrderData = viewModel.getStOrderData()
                // Toggles the favourite state of the order's symbol; the resulting icon comes back
                // through the collect LiveData.
                viewModel.toggleCollect(
                    currentOrderData?.product.ifNull()
                )
            }

            R.id.ivKLine -> {
                // When the screen was opened from the chart, finishing returns there; otherwise
                // the product details screen is opened and this one is closed so it does not stay
                // on the stack.
                if (viewModel.isFromKLine()) {
                    finish()
                } else {
                    val currentOrderData = viewModel.getStOrderData()
                    val bundle = Bundle()
                    val productName = currentOrderData?.product
                        ?: "um"
                    bundle.putString("product_name_en", productName)
                    openActivity(ProductDetailsActivity::class.java, bundle)
                    finish()
                }
            }

            R.id.tvModify -> {
                val bundle = Bundle()
                // Falls back to an empty ShareOrderData when no order is stored, so the modify
                // screen always receives a value under this key.
                bundle.putSerializable("param_order_data", viewModel.getStOrderData() ?: ShareOrderData())
                openActivity(StModifyOrderActivity::class.java, bundle)
            }

            R.id.tvDelete -> {
                // Deletion runs only after the user confirms, and success is reported through
                // getDeleteSuccessLiveData.
                GenericDialog.Builder()
                    .setDetailString("${getString(R.string.delete_order)}?")
                    .setRightButtonString(getString(R.string.yes_confirm))
                    .setRightClick {
                        viewModel.deleteOrder()
                    }.show(this)
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.getCollectLiveData().observe(this) {
            binding.layoutTitle.ivRight.setImageResource(
                if (it) {
                    R.drawable.bitmap_collect_cf44040
                } else {
                    R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff
                }
            )
        }
        // Each delete success shows a one-button dialog, and dismissing it closes this screen.
        viewModel.getDeleteSuccessLiveData().observe(this) {
            GenericDialog.Builder()
                .setTitle(
                    getString(R.string.delete_confirm)
                )
                .setIconRes(
                    ThemeManager.getInstance().getAttrResId(this, R.attr.icon2FASuccessful)
                )
                .setOneButton(true)
                .setOneButtonString(
                    getString(R.string.ok)
                )
                .setDismissListener {
                    finish()
                }
                .show(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.run {
            // Passes this activity to the binding as its click listener, so clicks reach onClick.
            setOnClickListener(
                this@StPendingDetailsActivity
            )
        }
    }

    /**
     * Sets the favourite state from whether the collected product list holds the order's symbol;
     * an empty list or a missing order gives false.
     */
    override fun checkProductAvailable() {
        super.checkProductAvailable()
        var isExit = false
        var listProduct = ProductDataManager.getInstance().getCollectedProductList()
        if (listProduct.isNotEmpty()) {
            isExit = listProduct.any {
                it.symbol == viewModel.getStOrderData()?.product
            }
        }
        viewModel.getCollectLiveData().setValue(
            isExit
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends the subscription made in initData.
        EventBus2.getInstance().unregister(this)
    }
}
