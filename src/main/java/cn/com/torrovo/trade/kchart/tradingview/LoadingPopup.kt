package cn.com.torrovo.trade.kchart.tradingview

import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.databinding.PopupTradingViewLoadingBinding
import com.lxj.xpopup.core.CenterPopupView
import unnamed.LoadingDrawable
import unnamed.RawResourceFetcher

class LoadingPopup(context: Context) : CenterPopupView(context) {
    private var binding: PopupTradingViewLoadingBinding? = null

    override fun getImplLayoutId() = R.layout.popup_trading_view_loading
    /**
     * popupImplView exists after super.onCreate(), so binding happens here. The raw loading resource is
     * then shown as a drawable.
     */
    override fun onCreate() {
        super.onCreate()
        binding = PopupTradingViewLoadingBinding.bind(popupImplView)
        val loadingLottieFile = RawResourceFetcher(context, R.raw.loading)
        val loadingLottieDrawable = LoadingDrawable(loadingLottieFile)
        binding?.ivLoading?.setImageDrawable(loadingLottieDrawable)
    }
}
