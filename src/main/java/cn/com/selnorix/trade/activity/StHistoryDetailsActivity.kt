/*
 * Shows a read-only detail screen for one closed trade from the trade history. The caller passes
 * the deal through the intent with start, and readIntentData copies it into the view model.
 * showOrderDetails then adapts the shared position-details layout to a closed deal and fills its
 * fields from that data. The title-bar star follows the view model's collectState:
 * updateCollectState sets it from the shared product list and observeCollectState swaps the icon.
 * Clicks on back, star, chart and the field titles all go through the single onClick.
 */
package cn.com.selnorix.trade.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import cn.com.selnorix.common.base.mvvm.BaseMvvmActivity
import cn.com.selnorix.common.view.popup.InfoBottomListXPopup
import cn.com.selnorix.data.trade.StTradeHistoryOrdersBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import unnamed.ActivityPositionDetailsBinding
import unnamed.PendingDetailsViewModel
import unnamed.PopupBuilder
import unnamed.ProductDataManager
import unnamed.compare
import unnamed.display
import unnamed.format

/**
 * 历史详情
 */
class StHistoryDetailsActivity : BaseMvvmActivity<ActivityPositionDetailsBinding, PendingDetailsViewModel>() {
    companion object {
        /**
         * A null context starts nothing. A null deal is still put as the extra, so orderData ends
         * up null and no fields get filled. No "is_from" extra is added here, so fromKLine keeps
         * its default.
         */
        fun start(context: Context?, data: StTradeHistoryOrdersBean.Data.PortfolioDealsData?) {
            val intent = Intent(context, StHistoryDetailsActivity::class.java)
            intent.putExtra("param_order_data", data)
            context?.startActivity(intent)
        }
    }

    override fun initListeners() {
        super.initListeners()
        binding.layoutTitle.ivLeft.setOnClickListener(this)
        binding.layoutTitle.ivRight.setOnClickListener(this)
        binding.layoutTitle.ivKLine.setOnClickListener(this)
    }

    override fun readIntentData() {
        super.readIntentData()
        // Only the exact value "KLine" sets the flag; a missing or different value leaves it
        // untouched.
        if (intent.extras?.getString("is_from") == "KLine") {
            viewModel.fromKLine = true
        }
        // The safe cast turns a missing or wrongly typed extra into null instead of throwing.
        viewModel.orderData = intent.extras?.getSerializable(
                "param_order_data") as? StTradeHistoryOrdersBean.Data.PortfolioDealsData
    }

    override fun showOrderDetails() {
        super.showOrderDetails()
        // The position layout is reused, so open-position widgets are hidden here and the
        // close-time row is shown.
        binding.layoutTitle.tvTitle.text = getString(R.string.order_details)
        binding.layoutTitle.ivRight.visibility = View.VISIBLE
        binding.layoutTitle.ivRight.setImageResource(R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff)
        binding.tvCurrentPriceTitle.text = getString(R.string.close_price)
        binding.llBottom.visibility = View.GONE
        binding.tvCloseTimeTitle.visibility = View.VISIBLE
        binding.tvCloseTime.visibility = View.VISIBLE
        binding.tvOrderTag.visibility = View.GONE
        binding.tvSetSlTp.visibility = View.GONE
        binding.tvTpSlTips.visibility = View.GONE
        binding.tvClose.visibility = View.GONE

        // 数据显示
        viewModel.orderData?.let {
            // Only the exact action "DealSell" is shown as Sell; any other value, including null,
            // falls through to Buy.
            if ("DealSell" == it.dealAction) {
                binding.tvOrderType.text = "Sell"
                binding.tvOrderType.setTextColor(ContextCompat.getColor(this, R.color.cd2fc61))
                binding.tvOrderType.setBackgroundResource(R.drawable.shape_c1dc3161_r4)
            } else {
                binding.tvOrderType.text = "Buy"
                binding.tvOrderType.setTextColor(ContextCompat.getColor(this, R.color.c13b16f))
                binding.tvOrderType.setBackgroundResource(R.drawable.shape_c1f00c79c_r4)
            }
            binding.tvProdName.text = it.symbol.display()

            binding.tvPnl.text =
                    "${it.profit?.let { number -> number.format(viewModel.currency) }} ${viewModel.currency}"
            // compare("0") == 1 means the profit is strictly above zero and gets the Buy colour.
            // Zero, negative or null profit (null?.compare gives null, not 1) gets the Sell
            // colour; for example, "0" is coloured like a sell.
            binding.tvPnl.setTextColor(ContextCompat.getColor(this, if (it.profit?.compare("0") == 1) R.color.c13b16f else R.color.cd2fc61))
            binding.tvNetPnl.text =
                    "${it.closedNetPnl.format(viewModel.currency)} ${viewModel.currency}"
            binding.tvVolume.text = "${it.closedVolume.display()} ${getString(R.string.lots)}"
            binding.tvOpenPrice.text = it.openPrice.display()
            binding.tvCurrentPrice.text = it.closePrice.display()
            // A missing stop-loss or take-profit is shown as the literal text "0.00".
            binding.tvSlPrice.text = (it.priceSL ?: "0.00")
            binding.tvTpPrice.text = (it.priceTP ?: "0.00")
            binding.tvCharges.text =
                    "${it.commission?.let { number -> number.format(viewModel.currency) }} ${viewModel.currency}"
            binding.tvSwap.text =
                    "${it.storage?.let { number -> number.format(viewModel.currency) }} ${viewModel.currency}"
            binding.tvOpenTime.text = it.openTimeMT4
            binding.tvCloseTime.text = it.closeTimeMT4
            binding.tvOrderId.text = "#${it.positionId.display()}"
        }
    }

    override fun observeCollectState() {
        super.observeCollectState()
        // Bound to this activity's lifecycle. true selects the collected icon and false the same
        // icon showOrderDetails sets at start.
        viewModel.collectState.observe(this) {
            // 更新自选
            binding.layoutTitle.ivRight.setImageResource(
                    when (it) {
                        true -> R.drawable.bitmap_collect_cf44040
                        false -> R.drawable.draw_bitmap_collect_un_c1d1d1d_cffffff
                    })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_position_details
    }

    override fun createViewModel(): PendingDetailsViewModel {
        return obtainViewModel(this, PendingDetailsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands the activity to the layout binding as click listener; the field-title ids handled
        // in onClick are not registered in initListeners.
        binding.setOnClickListener(this)
    }

    /**
     * 显示信息弹窗
     */
    fun showInfoPopup(title: String, content: String) {
        PopupBuilder.Builder(this)
                .asCustom(InfoBottomListXPopup(this, title, content))
                .show()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.ivLeft -> {
                finish()
            }
            R.id.ivRight -> {
                viewModel.toggleCollect(viewModel.orderData?.symbol.display())
            }
            R.id.ivKLine -> {
                if (!viewModel.isProductDetailsBlocked) {
                    val bundle = Bundle()
                    // A missing symbol falls back to "um" and a missing position id to an empty
                    // string.
                    bundle.putString("product_name_en", viewModel.orderData?.symbol ?: "um")
                    bundle.putString("param_order_number", viewModel.orderData?.positionId ?: "")
                    openActivity(ProductDetailsActivity::class.java, bundle)
                }
                // Runs whether or not navigation happened, so the screen closes even when product
                // details are blocked.
                finish()
            }
            R.id.tvPnlTitle -> {
                // Profit/Loss
                showInfoPopup(binding.tvPnlTitle.text.toString(), getString(R.string.the_current_profit_excluding_other_charges))
            }
            R.id.tvNetPnlTitle -> {
                // 净盈亏
                showInfoPopup(binding.tvNetPnlTitle.text.toString(), getString(R.string.the_profit_and_including_other_charges))
            }
            R.id.tvChargesTitle -> {
                // Charges
                showInfoPopup(binding.tvChargesTitle.text.toString(), getString(R.string.the_commissions_and_all_the_account))
            }
            R.id.tvSwapTitle -> {
                // Swap
                showInfoPopup(binding.tvSwapTitle.text.toString(), getString(R.string.the_rollover_interest_either_trading_hours))
            }
        }
        // Reached after every branch, including unmatched ids and a null view.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun updateCollectState() {
        super.updateCollectState()
        // Matches on the raw symbol, while the star click passes symbol.display(). With no order
        // data the comparison is against null, so the state is true only if some product has a
        // null symbol.
        viewModel.collectState.value = ProductDataManager.instance.getShareProducts().any {
            it.symbol == viewModel.orderData?.symbol
        }
    }
}
