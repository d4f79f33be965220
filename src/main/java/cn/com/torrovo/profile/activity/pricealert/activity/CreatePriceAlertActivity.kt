package cn.com.torrovo.profile.activity.pricealert.activity

import cn.com.torrovo.profile.activity.pricealert.viewmodel.CreatePriceAlertViewModel
import unnamed.ActivityCreatePriceAlertBinding

/**
 * Creates or edits a price alert for one symbol (see CreatePriceAlertActivityMain.start).
 */
class CreatePriceAlertActivity :
    CreatePriceAlertActivityMain<ActivityCreatePriceAlertBinding, CreatePriceAlertViewModel>()
