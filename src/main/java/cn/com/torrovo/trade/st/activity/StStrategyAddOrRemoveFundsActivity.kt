package cn.com.torrovo.trade.st.activity

import cn.com.torrovo.trade.st.model.StStrategyAddOrRemoveViewModel
import unnamed.ActivityStStrategyAddOrRemoveFundsBinding

/** The add-funds / remove-funds screen that StStrategyOrdersActivity opens. */
class StStrategyAddOrRemoveFundsActivity :
    StStrategyAddOrRemoveFundsActivityMain<ActivityStStrategyAddOrRemoveFundsBinding, StStrategyAddOrRemoveViewModel>()
