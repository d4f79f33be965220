package cn.com.torrovo.profile.activity.pricealert.activity

import cn.com.torrovo.R
import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import unnamed.PriceAlertsManageBinding

/**
 * The price alerts of one symbol, opened from the chart and the strategy position pages with
 * "param_product_name". The alerts are loaded for that symbol only; the header's add icon sets a new one.
 */
class PriceAlterListActivity :
    PriceAlertsManageActivityMain<PriceAlertsManageBinding, PriceAlertsManageViewModel>() {

    private val symbol by lazy { intent.extras?.getString("param_product_name").orEmpty() }

    override fun initView() {
        super.initView()
        binding.header.setEndIconResource(R.drawable.draw_bitmap2_add_c1e1e1e_cebffffff)
            .setEndIconClickListener { CreatePriceAlertActivityMain.start(this, symbol) }
    }

    override fun onResume() {
        super.onResume()
        // The base page fetches every alert on resume; this page then asks for its symbol only.
        (getViewModel() as PriceAlertsManageViewModel).getPriceWarn(symbol)
    }
}
