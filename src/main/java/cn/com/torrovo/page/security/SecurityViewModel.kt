/*
 * Building this view model fires five requests: profile, two-factor status, funds password,
 * data-collection display, and the accounts that can receive a login-information e-mail.
 * requestData fires them all again. The profile is published through LiveData. Every other result
 * reaches the screen as a DataEvent whose string tag the screen must match exactly. Failures show
 * the server's message as a toast. Only the two-factor request also sends an event on failure and
 * on error, and sendAccountEmailToCrmApi always reports true or false. The KYC helpers read saved
 * values; userQueryUserLevelApi refreshes the stored level.
 */
package cn.com.torrovo.page.security

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.SecurityStatusData
import cn.com.torrovo.data.init.BasicMyProfileObj
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.HistoryItem
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 安全中心的ViewModel：个人资料、双重认证状态、资金密码、数据收集开关与登录信息邮件。
 * Results that the screen handles once reach it as DataEvents on eventFlow.
 */
class SecurityViewModel : BaseViewModel() {

    /**
     * Null until the two-factor status has loaded (or was handed over by the opener).
     */
    var securityStatusData: SecurityStatusData.Obj? = null

    /**
     * Stays null until the profile arrives; a failed reload keeps the earlier value.
     */
    val basicMyProfileObjLiveData = MutableLiveData<BasicMyProfileObj?>()

    /**
     * The requests start at construction, before the screen has collected any events.
     */
    init {
        requestData()
    }

    // 是否是KYC账户
    fun isKycAccount(): Boolean = SpManager.isEligibleForWallet()

    /**
     * The KYC level saved by the home page; -1 while none is known.
     */
    fun kycLevel(): Int = UserSession.getKycLevel().toIntOrNull() ?: -1

    /**
     * A KYC account below level 1 cannot use passkeys, so its row shows a lock.
     */
    fun needShowLock(): Boolean = isKycAccount() && kycLevel() == 0

    fun requestData() {
        clientProfileApi()
        twoFactorStatusApi()
        hasFundPasswordApi()
        userCollectDataDisplayApi()
        queryAccountListOnSendEmailApi()
    }

    /**
     * A success replaces the profile; a failure only shows a toast.
     */
    private fun clientProfileApi() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().getClientProfile() },
            success = { response ->
                if (response.isSuccess()) {
                    basicMyProfileObjLiveData.value = response.data()
                } else {
                    ToastUtils.showToast(response.message())
                }
            }
        )
    }

    /**
     * The event is always sent, so the screen can leave its waiting state whatever the outcome.
     */
    private fun twoFactorStatusApi() {
        requestNetWithLoading(
            api = { ApiClient.networkApi().getTwoFactorStatus(UserSession.getToken()) },
            success = { response ->
                // A failed check clears the status, so no stale level is shown.
                securityStatusData = if (response.isSuccess()) {
                    // A success with no obj yields an empty Obj rather than null. Null then means
                    // only that the check failed.
                    response.data()?.obj ?: SecurityStatusData.Obj()
                } else {
                    ToastUtils.showToast(response.message())
                    // The toast comes first, then the status is cleared.
                    null
                }
                sendEvent(DataEvent("event_two_factor_status", securityStatusData))
            },
            error = {
                securityStatusData = null
                sendEvent(DataEvent("event_two_factor_status", null))
            }
        )
    }

    /**
     * Sends "event_fund_pwd" with the server's answer, "YES" when a funds password is set.
     */
    private fun hasFundPasswordApi() {
        requestNetWithLoading(
            api = { ApiClient.networkApi().hasFundPassword(UserSession.getToken()) },
            success = { response ->
                if (response.isSuccess()) {
                    // The obj may be null even on success; the event is sent anyway.
                    sendEvent(DataEvent("event_fund_pwd", response.data()?.obj))
                } else {
                    ToastUtils.showToast(response.message())
                }
            }
        )
    }

    private fun userCollectDataDisplayApi() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().getCollectDataDisplay() },
            success = { response ->
                if (response.isSuccess()) {
                    // The whole data object is passed on; the screen reads the switch state from
                    // it.
                    sendEvent(DataEvent("event_collect_data_display", response.data()))
                } else {
                    ToastUtils.showToast(response.message())
                }
            }
        )
    }

    /**
     * Only failures are reported, as a toast. A success sends no event, so the screen keeps the
     * switch state it already shows.
     */
    fun userCollectDataSwitchApi() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().switchCollectData() },
            success = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                }
            }
        )
    }

    /**
     * 获取可发送登录信息邮件的账户列表
     */
    fun queryAccountListOnSendEmailApi() {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().getAppSendEmailAccounts() },
            success = { response ->
                if (response.isSuccess()) {
                    // Accounts or ids that are null are dropped. A success with null data sends a
                    // null list rather than an empty one.
                    val list = response.data()?.mapNotNull { account ->
                        account?.accountId?.let { HistoryItem(it) }
                    }?.toMutableList()
                    sendEvent(DataEvent("event_get_email_list", list))
                } else {
                    ToastUtils.showToast(response.message())
                }
            }
        )
    }

    /**
     * 发送账户登录信息邮件
     */
    fun sendAccountEmailToCrmApi(accountId: String?) {
        val params = hashMapOf<String, Any?>("accountId" to accountId)
        requestNetWithLoading(
            api = {
                ApiClient.hgwApi().resetAccountPassword(
                    GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
                )
            },
            success = { response ->
                hideLoading()
                if (response.isSuccess()) {
                    // The result event goes out on both outcomes, so the screen can close its
                    // waiting state either way.
                    sendEvent(DataEvent("event_send_email_result", true))
                } else {
                    ToastUtils.showToast(response.message())
                    sendEvent(DataEvent("event_send_email_result", false))
                }
            },
            showLoading = true
        )
    }

    /**
     * Queries the KYC level and sends it, as an Int, under [eventTag].
     */
    fun userQueryUserLevelApi(eventTag: String) {
        requestNetWithLoading(
            api = { ApiClient.hgwApi().queryUserLevel() },
            success = { response ->
                if (response.isSuccess()) {
                    // A success with no data counts as level 0 and is stored as "0". For a KYC
                    // account, needShowLock then returns true.
                    val level = response.data()?.level ?: 0
                    // Stored as text; kycLevel parses it back and gives -1 if it cannot.
                    UserSession.setKycLevel(level.toString())
                    sendEvent(DataEvent(eventTag, level))
                } else {
                    ToastUtils.showToast(response.message())
                }
            },
            showLoading = true
        )
    }

    fun sensorsTrack(buttonName: String, status: Int?) {
        val properties = JSONObject()
        properties.put("button_name", buttonName)
        // A null status is reported as 0.
        properties.put("status", status ?: 0)
        SensorsTracker.track("SecurityPage_Click", properties)
    }
}
