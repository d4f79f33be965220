package cn.com.torrovo.profile.activity.pricealert.activity

import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import unnamed.PriceAlertsManageBinding

/**
 * The price alerts of one symbol, opened from the chart and the strategy position pages with
 * "param_product_name". The alerts are loaded for that symbol only.
 */
class PriceAlterListActivity :
    PriceAlertsManageActivityMain<PriceAlertsManageBinding, PriceAlertsManageViewModel>() {

    override fun onResume() {
        super.onResume()
        // The base page fetches every alert on resume; this page then asks for its symbol only.
        val symbol = intent.extras?.getString("param_product_name").orEmpty()
        (getViewModel() as PriceAlertsManageViewModel).getPriceWarn(symbol)
    }
}
