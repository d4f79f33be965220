package cn.com.torrovo.signals.stsignal.viewmodel

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoadingDefaults

/**
 * Becoming a public signal provider (StProviderToPublicTradeActivity): the two conditions (the
 * deposit made, the authority accepted), the deposit it takes, and the request itself. Results go
 * out on the event flow: "update_ui", "deposit_amount" and "finish_page"; becoming one is kept in
 * the session and told to the app ("provider_to_public_trade_success").
 */
class StProviderToPublicViewModel : BaseViewModel() {

    var isAuthorityAccepted: Boolean = false
    var isDepositAccepted: Boolean = false

    fun accountOpenConditionApi(isShowLoading: Boolean) {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getOpenCondition(UserSession.getAccountId())
        }, onSuccess = {
            val data = it.data()
            if (it.isSuccess() && data != null) {
                isAuthorityAccepted = data.authorityAccepted.toBoolean()
                isDepositAccepted = data.depositAccepted.toBoolean()
                sendEvent(DataEvent("update_ui"))
            } else {
                ToastUtils.showToast(it.message())
            }
        }, showLoading = isShowLoading)
    }

    /** The single deposit the account needs, in its currency. */
    fun accountGetDepositAuthorityAmountApi() {
        val currency = UserSession.getCurrencyType()
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().getDepositAuthorityAmount(UserSession.getAccountId(), currency)
        }, onSuccess = {
            val amount = it?.data()
            if (it?.isSuccess() == true && !amount.isNullOrEmpty()) {
                sendEvent(DataEvent("deposit_amount", "$amount $currency"))
            }
        }, showLoading = false)
    }

    /** Accepts the authority terms, then reloads the conditions. */
    fun conditionAcceptedApi() {
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().updateAuthorityAccepted(UserSession.getAccountId())
        }, onSuccess = {
            if (it.isSuccess()) {
                accountOpenConditionApi(false)
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }

    fun userBecomeSignalApi() {
        val body = JsonObject().apply {
            addProperty("accountId", UserSession.getAccountId())
            addProperty("stUserId", UserSession.getStUserId())
        }
        requestNetWithLoadingDefaults(request = {
            ApiClient.strategyTradeApi().becomeSignal(body)
        }, onSuccess = {
            if (it.isSuccess()) {
                // Now a provider: the profile offers the provider centre, which opens.
                UserSession.setStPublic(true)
                EventBus.getDefault().post("provider_to_public_trade_success")
                sendEvent(DataEvent("finish_page"))
            } else {
                ToastUtils.showToast(it.message())
            }
        })
    }
}
