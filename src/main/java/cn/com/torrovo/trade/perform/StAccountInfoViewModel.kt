/*
 * Applies a set of changed account-summary fields to a copy of an account card bean on
 * Dispatchers.Default and publishes the result through a shared flow. formatJob is the only state
 * kept between calls, and a call that arrives while it is active is dropped, not queued.
 */
package cn.com.torrovo.trade.perform

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.trade.data.AccountInfoCardBean
import cn.com.torrovo.trade.data.AccountInfoUiUpdater
import cn.com.torrovo.trade.data.AccountSummaryType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StAccountInfoViewModel : BaseViewModel() {

    private val _cardBeanFlow = MutableSharedFlow<AccountInfoCardBean>()
    val cardBeanFlow = _cardBeanFlow.asSharedFlow()

    private var formatJob: Job? = null

    /**
     * 处理消息字段
     * 上一个任务仍在执行时忽略本次调用, 避免同一时间执行多个任务, 造成处理混乱的问题
     */
    fun handleChangedFields(
        cardBean: AccountInfoCardBean,
        changedFields: Set<AccountSummaryType>
    ) {
        if (formatJob?.isActive == true) return
        formatJob = viewModelScope.launch {
            val newBean = withContext(Dispatchers.Default) {
                cardBean.copy().apply {
                    changedFields.forEach { AccountInfoUiUpdater.updateUi(this, it) }
                }
            }
            // changedFields is set after returning from the Default context, so the emitted bean
            // carries exactly the set the updater applied.
            newBean.changedFields = changedFields
            _cardBeanFlow.emit(newBean)
        }
    }
}
