package cn.com.torrovo.profile.activity.pricealert.activity

import cn.com.torrovo.profile.activity.pricealert.viewmodel.PriceAlertsManageViewModel
import unnamed.PriceAlertsManageBinding

/**
 * All price alerts of the user, one tab per product group.
 */
class PriceAlertsManageActivity :
    PriceAlertsManageActivityMain<PriceAlertsManageBinding, PriceAlertsManageViewModel>()
