package cn.com.torrovo.signals.stsignal.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.AccountBean
import cn.com.torrovo.data.strategy.AgentLinkBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.requestNetWithLoadingDefaults

/**
 * The agent link tab of a strategy's details: the agent's application for the strategy (null
 * while none was made), the live accounts an agent fee can be paid to, and the application form
 * (payment account, fee percentage, scope, message) that is submitted.
 */
class StStrategyDetailsAgentLinkViewModel : BaseViewModel() {

    var strategyId: String? = null

    private val _accountListLiveData = MutableLiveData<List<AccountBean>?>()
    val accountListLiveData: LiveData<List<AccountBean>?> = _accountListLiveData

    private val _submitLoadLiveData = MutableLiveData<AgentLinkBean?>()

    /** The application made for this strategy; null when there is none. */
    val submitLoadLiveData: LiveData<AgentLinkBean?> = _submitLoadLiveData

    private var agentPaymentAccount: String? = null
    private var agentFeePercentageProgress = 0
    private var scopeIndex = 0
    private var message = ""

    /**
     * Loads the live accounts. Unless [accountsOnly] (the user asked for the list), the
     * application made for this strategy is loaded as well.
     */
    fun getLiveAccountApi(accountsOnly: Boolean = false) {
        requestNetWithLoadingDefaults(
            request = { ApiClient.hgwApi().getAppStrategyAccounts() },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                _accountListLiveData.value = response.data()?.filterNotNull()
            },
            showLoading = accountsOnly
        )
        if (!accountsOnly) submitLoadApi()
    }

    private fun submitLoadApi() {
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().loadAgentLink(jsonBody(mapOf("strategyId" to strategyId))) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                _submitLoadLiveData.value = response.data()
            }
        )
    }

    fun setAccountParams(account: AccountBean) {
        agentPaymentAccount = account.accountId
    }

    /** Takes the payment account of an application already made. */
    fun setAccountParams(agentLinkBean: AgentLinkBean?) {
        agentPaymentAccount = agentLinkBean?.agentPaymentAccount
    }

    fun getAgentPaymentAccount(): String? = agentPaymentAccount

    fun setAgentFeePercentageProgress(progress: Int) {
        agentFeePercentageProgress = progress
    }

    fun getAgentFeePercentageProgress(): Int = agentFeePercentageProgress

    /** 0: all existing and future strategies, 1: this strategy only. */
    fun setScopeIndex(index: Int) {
        scopeIndex = index
    }

    fun getScopeIndex(): Int = scopeIndex

    fun setMessage(message: String) {
        this.message = message
    }

    /** Submits the application; once accepted, it is loaded again so the tab shows its result. */
    fun agentLinkSubmitApi() {
        val params = mapOf(
            "strategyId" to strategyId,
            "agentPaymentAccount" to agentPaymentAccount,
            "agentFeePercentage" to agentFeePercentageProgress.toString(),
            "scope" to scopeIndex,
            "message" to message,
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().submitAgentLink(jsonBody(params)) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                submitLoadApi()
            }
        )
    }

    /** Moves the agent fee of this strategy's application to the payment account chosen. */
    fun agentMstUpdatePaymentAccountApi() {
        val params = mapOf(
            "strategyId" to strategyId,
            "agentPaymentAccount" to agentPaymentAccount,
        )
        requestNetWithLoadingDefaults(
            request = { ApiClient.strategyTradeApi().updatePaymentAccount(jsonBody(params)) },
            onSuccess = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoadingDefaults
                }
                submitLoadApi()
            }
        )
    }

    private fun jsonBody(params: Map<String, Any?>): RequestBody =
        GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
}
