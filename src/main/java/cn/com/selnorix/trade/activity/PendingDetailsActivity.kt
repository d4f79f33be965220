/*
 * Shows one pending order passed in through the intent and lets the user open its product's chart,
 * edit it, delete it or toggle its symbol as a favourite. initData subscribes to EventBus2 and
 * hands the order to the view model; bindOrderData and refreshPriceDisplay do nothing until that
 * order is set. Each price push through onPriceUpdate copies the latest quote from
 * ProductDataManager into the order and redraws the price fields. Favourite state and delete
 * results come back from the view model as observed values that swap the title icon or show a
 * success dialog, and onDestroy undoes the bus subscription.
 */
package cn.com.selnorix.trade.activity

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.dialog.GenericDialog
import cn.com.selnorix.data.init.ShareOrderData
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.EventBus2
import unnamed.EventSubscriber
import unnamed.OrderCmdHelper
import unnamed.PendingDetailsBinding
import unnamed.PendingDetailsViewModel
import unnamed.ProductDataManager
import unnamed.ThemeManager
import unnamed.difference
import unnamed.formatCoroutine
import unnamed.formatNumber
import unnamed.orDefault
import unnamed.updateText
import unnamed.updateTextColor

/**
 * 挂单详情 页面
 */
class PendingDetailsActivity : BaseMvvmActivity<PendingDetailsBinding, PendingDetailsViewModel>(),
    EventSubscriber {

    /**
     * Resolved lazily on first use, once the context is ready; buyColor marks buy orders and
     * quotes whose type flag is 1, sellColor everything else.
     */
    private val buyColor: Int by lazy { ContextCompat.getColor(this, R.color.c13b16f) }
    private val sellColor: Int by lazy { ContextCompat.getColor(this, R.color.ce91545) }

    override fun getLayoutId(): Int = R.layout.activity_pending_details

    override fun createViewModel(): PendingDetailsViewModel = obtainViewModel(this, PendingDetailsViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // 注册事件总线（先注销再注册）
        EventBus2.instance.unregister(this)
        // Unregistering first keeps the activity from being subscribed twice if initData runs more
        // than once.
        EventBus2.instance.register(this)
        // 从 K 线跳转进来时记录标记
        if ("KLine" == intent.extras?.getString("is_from")) {
            mViewModel.setFromKLine(true)
        }
        // A missing bundle or key gives null, which leaves every field unbound; a value of another
        // type throws ClassCastException.
        mViewModel.setOrderData(intent?.extras?.getSerializable("param_order_data") as ShareOrderData?)
    }

    override fun initView() {
        super.initView()
        mBinding.layoutTitle.tvTitle.text = getString(R.string.order_details)
        mBinding.layoutTitle.ivRight.visibility = View.VISIBLE
        mBinding.layoutTitle.ivRight.setImageResource(R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        bindOrderData()
    }

    override fun observeData() {
        super.observeData()
        // 收藏状态变化 -> 切换收藏图标
        mViewModel.collectState.observe(this) {
            updateCollectIcon(it)
        }

        // 删除挂单事件 -> 弹出提示、关闭页面
        mViewModel.deleteEvent.observe(this) {
            showDeleteConfirmDialog(it)
        }
    }

    /**
     * 行情数据推送刷新
     */
    override fun onPriceUpdate() {
        refreshPriceDisplay()
    }

    /**
     * 绑定挂单基础信息
     */
    private fun bindOrderData() {
        // Nothing is bound when no order was passed in.
        val orderData = mViewModel.orderData ?: return
        mBinding.tvOrderType.text = OrderCmdHelper.getCommandText(orderData.cmd)
        if (OrderCmdHelper.isBuyCommand(orderData.cmd)) {
            mBinding.tvOrderType.setTextColor(buyColor)
            mBinding.tvOrderType.setBackgroundResource(R.drawable.shape_c1f00c79c_r4)
        } else {
            mBinding.tvOrderType.setTextColor(sellColor)
            mBinding.tvOrderType.setBackgroundResource(R.drawable.shape_c1dc3161_r4)
        }
        mBinding.tvProductName.text = orderData.symbol.orDefault()
        refreshPriceDisplay()
        mBinding.tvVolume.text = orderData.volume.formatNumber(2) + " " + getString(R.string.lots)
        // Only command codes 6 and 7 reveal the stop-limit row; for other codes the row keeps its
        // layout visibility.
        if (orderData.cmd == "6" || orderData.cmd == "7") {
            mBinding.tvStopLimitPriceTitle.visibility = View.VISIBLE
            mBinding.tvStopLimitPrice.visibility = View.VISIBLE
            mBinding.tvStopLimitPrice.text = orderData.stopLimitPrice.orDefault()
        }
        // 止盈止损
        mBinding.tvStopLoss.text = orderData.stopLoss ?: "0.00"
        // A null stop loss or take profit shows as 0.00 rather than blank.
        mBinding.tvTakeProfit.text = orderData.takeProfit ?: "0.00"
        mBinding.tvOpenTime.text = orderData.openTimeStr.orDefault()
        mBinding.tvOrderId.text = "#" + orderData.order.orDefault()
    }

    /**
     * 刷新价格显示
     */
    private fun refreshPriceDisplay() {
        val orderData = mViewModel.orderData ?: return
        // 从 ProductDataManager 获取最新行情
        val cachedProduct = ProductDataManager.instance.allProducts.firstOrNull {
            it.symbol == mViewModel.orderData?.symbol
        }
        // Copies the cached quote into the order so the difference, colour and formatted price
        // below use it; if the symbol is not in allProducts, the ask and bid already stored on the
        // order are kept.
        if (cachedProduct != null) {
            mViewModel.orderData?.ask = cachedProduct.ask
            mViewModel.orderData?.bid = cachedProduct.bid
            mViewModel.orderData?.askType = cachedProduct.askType
            mViewModel.orderData?.bidType = cachedProduct.bidType
        }
        // 开仓价
        mBinding.tvOpenPrice.updateText(orderData.openPrice.orDefault())
        val isBuy = OrderCmdHelper.isBuyCommand(orderData.cmd)
        // 差价
        val currentPrice = if (isBuy) orderData.ask else orderData.bid
        // A buy compares ask with the open price and a sell compares bid; the next line strips the
        // minus sign, so only the magnitude is shown.
        val difference = currentPrice.toString().difference(orderData.openPrice)
        mBinding.tvPriceDiff.updateText(difference.replace("-", ""))
        // 当前价颜色
        if (isBuy) {
            // A type flag of 1 picks buyColor; any other value picks sellColor.
            mBinding.tvCurrentPrice.updateTextColor(if (1 == orderData.askType) buyColor else sellColor)
        } else {
            mBinding.tvCurrentPrice.updateTextColor(if (1 == orderData.bidType) buyColor else sellColor)
        }
        // 当前价格式化 (异步)
        lifecycleScope.launch {
            val priceStr = (if (isBuy) orderData.ask else orderData.bid).toString()
            val result = priceStr.formatCoroutine(orderData.digits)
            withContext(Dispatchers.Main) {
                mBinding.tvCurrentPrice.updateText(result)
            }
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        // For ivKLine, product details open only while the view model is not processing, with "um"
        // used when the symbol is null; the activity finishes in either case.
        when (v?.id) {
            R.id.ivKLine -> {
                if (!mViewModel.isProcessing) {
                    val bundle = Bundle()
                    bundle.putString(
                        "product_name_en",
                        mViewModel.orderData?.symbol ?: "um"
                    )
                    bundle.putString(
                        "param_order_number",
                        mViewModel.orderData?.order ?: ""
                    )
                        openActivity(ProductDetailsActivity::class.java, bundle)
                }
                finish()
            }

            R.id.tvModify -> {
                // 编辑挂单：跳转修改页面
                val bundle = Bundle()
                // A null order is replaced by an empty ShareOrderData, so the edit screen always
                // receives the extra.
                bundle.putSerializable(
                    "param_order_data",
                    mViewModel.orderData ?: ShareOrderData()
                )
                openActivity(ModifyOrderActivity::class.java, bundle)
            }

            // Only the dialog's right button calls deleteOrder; closing the dialog any other way
            // leaves the order untouched.
            R.id.tvDelete -> {
                // 删除挂单：弹出确认弹窗
                GenericDialog.Builder()
                    .setDetailString("${getString(R.string.delete_order)}?")
                    .setRightButtonString(getString(R.string.yes_confirm))
                    .setRightClick { deleteOrder() }
                    .show(this)

            }

            R.id.ivLeft -> finish()

            // Toggles the favourite for this order's symbol, with orDefault supplying the value
            // when the order or symbol is null.
            R.id.ivRight -> mViewModel.toggleCollect(mViewModel.orderData?.symbol.orDefault())
        }
        // Every click is reported to Sensors Data after handling, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * 删除挂单
     */
    private fun deleteOrder() = mViewModel.deleteOrder()

    /**
     * 更新收藏图标
     */
    private fun updateCollectIcon(isCollect: Boolean) {
        // true shows the filled icon; false restores the same empty icon that initView sets.
        mBinding.layoutTitle.ivRight.setImageResource(
            if (isCollect) R.drawable.bitmap_collect_cf44040
            else R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff
        )
    }

    /**
     * 删除成功提示弹窗
     */
    private fun showDeleteConfirmDialog(orderId: Long) {
        // Dismissing this dialog by any means runs the listener, which finishes the activity.
        GenericDialog.Builder()
            .setTitle(getString(R.string.delete_confirm))
            .setIconRes(ThemeManager.instance.getAttrResId(this, R.attr.icon2FASuccessful))
            .setOneButton(true)
            .setOneButtonString(getString(R.string.ok))
            .setDismissListener { closeActivity() }
            .show(this)
    }

    /**
     * 关闭页面
     */
    private fun closeActivity() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in initData, so the bus no longer holds or notifies this
        // activity after it is destroyed.
        EventBus2.instance.unregister(this)
    }

    override fun checkProductInList() {
        super.checkProductInList()
        // 检查当前产品是否在收藏列表中
        val isCollect = ProductDataManager.instance.productList.any {
            it.symbol == mViewModel.orderData?.symbol
        }
        mViewModel.collectState.value = isCollect
    }

    override fun bindListeners() {
        super.bindListeners()
        // The title bar's back and favourite buttons both route to onClick, which handles them as
        // ivLeft and ivRight.
        mBinding.layoutTitle.ivLeft.setOnClickListener(this)
        mBinding.layoutTitle.ivRight.setOnClickListener(this)
    }
}
