package cn.com.torrovo.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.data.wallet.WalletCurrencyData
import cn.com.torrovo.data.wallet.WalletCurrentCurrency
import com.lxj.xpopup.core.AttachPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.PopupWalletCryptoCurrencyTypeBinding
import unnamed.WalletCryptoCurrencyAdapter
import unnamed.setOnItemClickNoRepeat

/**
 * 币种选择 弹窗
 */
@SuppressLint("ViewConstructor")
class WalletCryptoCurrencyPickPopup(
    context: Context?,
    val walletCurrencyDataList: List<WalletCurrencyData>,
    val currentCurrency: WalletCurrentCurrency,
    val onItemClicked: ((Int) -> Unit)?,
    val onMoreClicked: (() -> Unit)?
) : AttachPopupView(context) {

    private val adapter by lazy {
        WalletCryptoCurrencyAdapter(
            currentCurrency
        )
    }

    private val binding by lazy {
        // Lazy, so the bind runs on first use in onCreate() and not at construction, reading
        // popupImplView once the layout from getImplLayoutId is inflated.
        PopupWalletCryptoCurrencyTypeBinding.bind(popupImplView)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_wallet_crypto_currency_type
    }

    override fun onCreate() {
        super.onCreate()
        binding.rvCurrency.adapter = adapter
        adapter.setList(walletCurrencyDataList)
        // The position is an index into walletCurrencyDataList, which was passed to the adapter
        // unchanged. The caller's callback runs before dismiss().
        adapter.setOnItemClickNoRepeat { _, _, position: Int ->
            onItemClicked?.invoke(position)
            dismiss()
        }
        // The analytics track call gets the clicked view and runs after the caller's callback and
        // dismiss().
        binding.tvMore.setOnClickListener { v ->
            onMoreClicked?.invoke()
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

}
