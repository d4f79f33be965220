package cn.com.torrovo.trade.st.activity

import cn.com.torrovo.signals.stsignal.viewmodel.StStrategyCopyViewModel
import unnamed.StStrategyUpdateSettingsBinding

/** The copy-settings update screen that StStrategyUpdateSettingsActivityMain.start opens. */
class StStrategyUpdateSettingsActivity :
    StStrategyUpdateSettingsActivityMain<StStrategyUpdateSettingsBinding, StStrategyCopyViewModel>()
