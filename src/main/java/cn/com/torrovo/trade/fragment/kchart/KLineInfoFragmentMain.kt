/*
 * Shows a product's contract details on the K-line screen. The symbol comes from the
 * activity-scoped KLineViewModel. Static fields are filled at once from ShareMarketManager's
 * cached product list, while swap and margin-lock values arrive later through
 * viewModel.productInfoLiveData after tradeProductDetailApi is called. The fragment registers with
 * EventBus in onRestoreData and unregisters in onDestroy. An "event_kline_switch_product" string
 * event rereads the symbol and repeats both the request and the local binding.
 */
package cn.com.torrovo.trade.fragment.kchart

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseMvvmFragment
import cn.com.torrovo.trade.bean.kchart.ProductInfoBean
import cn.com.torrovo.trade.model.KLineInfoViewModel
import cn.com.torrovo.trade.model.KLineViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfig
import unnamed.KLineInfoBinding
import unnamed.ShareMarketManager
import unnamed.UserSession
import unnamed.ifNull

/**
 * 合约
 */
open class KLineInfoFragmentMain<VB: KLineInfoBinding, VM: KLineInfoViewModel> : BaseMvvmFragment<VB,VM>() {

    /**
     * Shared with the host activity and its other fragments, so every read of symbol gives the
     * product currently selected on the K-line screen.
     */
    private val klineViewModel by activityViewModels<KLineViewModel>()
    private var mSymbol = ""

    override fun initView() {
    }

    override fun initListener() {
        //合约
        viewModel.productInfoLiveData.observe(this@KLineInfoFragmentMain) { infoBean ->
            bindProductInfo(infoBean)
            binding.refreshLayout.finishRefresh()
        }
    }
    override fun initData() {
        // Local product data is bound first; the remote detail request answers later through
        // productInfoLiveData.
        bindProductDetail()
        viewModel.tradeProductDetailApi(mSymbol)
    }

    override fun onAfterInit() {
        // Only pull-down refresh is used, and it re-requests details for whatever mSymbol
        // currently holds.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.tradeProductDetailApi(mSymbol)
        }
    }

    override fun onRestoreData(savedInstanceState: Bundle?) {
        mSymbol = klineViewModel.symbol
        // The check matters because EventBus throws if the same subscriber is registered twice,
        // which could happen if this runs more than once.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 合约信息
     */
    private fun bindProductInfo(infoBean: ProductInfoBean?) {
        binding.tvGtc.text = infoBean?.gtc.ifNull("-")
        //保证金
        binding.tvMarginLock.text = infoBean?.marginLock
        //模式
        binding.tvSwapMode.text = infoBean?.swapMode.ifNull("-")
        //隔夜息点买
        binding.tvSwapBuy.text = infoBean?.swapBuy.ifNull("-")
        //隔夜息点卖
        binding.tvSwapSell.text = infoBean?.swapSell.ifNull("-")
        // 隔夜费
        binding.tvSwap.text = infoBean?.swap.ifNull("-")
    }

    private fun bindProductDetail() {
        // If the symbol is not in the cached list, the method returns before touching any view, so
        // values from an earlier product stay on screen.
        val productInfo = ShareMarketManager.getProductList().find { it.symbol == mSymbol } ?: return
        //产品名称
        binding.tvSymbol.text = mSymbol.ifNull("-")
        //产品介绍
        binding.tvComment.text = productInfo.comment.ifNull("-")
        //小数点位
        binding.tvDigits.text = productInfo.digits.toString()
        //止损距离
        binding.tvStopLevel.text = productInfo.stopLevel.ifNull("-")
        //合约大小
        binding.tvContractSize.text = productInfo.contractSize.ifNull("-")
        //最小单位
        binding.tvMinVolume.text = productInfo.minVolume.ifNull("-")
        //最大单位
        binding.tvMaxVolume.text = productInfo.maxVolume.ifNull("-")
        //停损模式
        binding.tvStopLossMode.text = productInfo.stopLossMode.ifNull("-")
        //保证金模式
        binding.tvMarginMode.text = productInfo.marginMode.ifNull("-")
        //初始保证金率
        binding.tvInitialMargin.text = productInfo.initialMargin.ifNull("-")
        //维持保证金率
        binding.tvMaintMargin.text = productInfo.maintMargin.ifNull("-")

        // Logged-in non-demo users see the four buy/sell margin rates, and the single percentage
        // row is hidden; every other user sees the reverse.
        val isShow = (UserSession.isLoggedIn() && !UserSession.isDemo())
        if (isShow) {
            binding.tvPercentageTitle.visibility = View.GONE
            binding.tvPercentage.visibility = View.GONE
            binding.groupMarginRate.visibility = View.VISIBLE
            //维持保证金率买
            binding.tvMaintMarginRateBuy.text = productInfo.maintMarginRateBuy.ifNull("-")
            //维持保证金率卖
            binding.tvMaintMarginRateSell.text = productInfo.maintMarginRateSell.ifNull("-")
            //初始保证金率买
            binding.tvInitialMarginRateBuy.text = productInfo.initialMarginRateBuy.ifNull("-")
            //初始保证金率卖
            binding.tvInitialMarginRateSell.text = productInfo.initialMarginRateSell.ifNull("-")
        } else {
            binding.tvPercentageTitle.visibility = View.VISIBLE
            binding.tvPercentage.visibility = View.VISIBLE
            binding.groupMarginRate.visibility = View.GONE
            // For example, a percentage of "0.5" is shown as "0.5(%)", while a blank value is
            // shown as "-".
            binding.tvPercentage.text = if (productInfo.percentage.isBlank()) "-" else productInfo.percentage + "(%)"
        }
        //保证金货币
        binding.tvMarginCurrency.text = productInfo.marginCurrency.ifNull("-")

        //交易时间
        binding.tvTradingTimeTitle.text = getString(R.string.trading_time) + "(GMT+" + AppConfig.timeZoneOffset + ")"
        // Each trading day's time ranges are joined with line breaks. For example,
        // ["01:00-12:00","13:00-23:00"] becomes two lines, a single range gets no break, and an
        // empty list gives "".
        val list = productInfo.tradeTime.map {
            var str = ""
            val timeList = it.timeList
            timeList.forEachIndexed { index, s ->
                str += s
                if (timeList.size != 1 && index != timeList.size - 1) {
                    str += "\n"
                }
            }
            str
        }
        val view = arrayOf(
            binding.tvTradingTimeDay1, binding.tvTradingTimeDay2, binding.tvTradingTimeDay3, binding.tvTradingTimeDay4,
            binding.tvTradingTimeDay5, binding.tvTradingTimeDay6, binding.tvTradingTimeDay7
        )
        // Only the first seven days are shown and extra entries are ignored. If there are fewer
        // than seven, the remaining views keep their earlier text. An empty day shows the
        // no-trading string.
        list.forEachIndexed { index, s ->
            if (index < 7) {
                if(s.isEmpty()) {
                    view[index].text = getString(R.string.no_trading)
                } else {
                    view[index].text = s
                }
            }
        }
    }

    companion object {
        fun newInstance(): KLineInfoFragment {
            return KLineInfoFragment()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the guarded register in onRestoreData.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBus(tag: String) {
        when (tag) {
            "event_kline_switch_product" -> { //k线切换产品
                // The symbol is reread from the shared view model, then the remote request and the
                // local binding are both redone for the new product.
                mSymbol = klineViewModel.symbol
                viewModel.tradeProductDetailApi(mSymbol)
                bindProductDetail()
            }
        }
    }
}
