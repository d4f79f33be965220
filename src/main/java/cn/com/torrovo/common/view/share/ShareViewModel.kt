/*
 * Wraps the share screen's network calls as suspend functions, each calling one ApiClient endpoint
 * and unwrapping its result. On success each returns the response data cast to the expected type.
 * On failure every method except the account-list call shows a toast with the message and then
 * throws, so callers must run them in a coroutine and catch exceptions. The three referee-info
 * methods build the same form-style parameter map with the session token and fixed image fields.
 * They differ mainly in which account and status fields they add. getCategoryObj also needs an
 * activity, because an offline strategy opens a dialog before it throws.
 */
package cn.com.torrovo.common.view.share

import androidx.appcompat.app.AppCompatActivity
import cn.com.torrovo.R
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.mvvm.network.ApiResponse
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountItem
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.data.ib.CategoryObj
import cn.com.torrovo.data.ib.InvitationsData
import cn.com.torrovo.data.ib.MonthlyReturnRate
import cn.com.torrovo.data.ib.ProductChartData
import cn.com.torrovo.data.ib.StrategyShareData
import cn.com.torrovo.widget.dialog.CenterActionDialog
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import java.time.LocalDate
import java.util.HashMap
import unnamed.ApiClient
import unnamed.ToastUtils
import unnamed.UserSession

class ShareViewModel : BaseViewModel() {
    //调用接口获取 strategyShareData
    suspend fun strategySharePostertByStrategyIdApi(strategyId: String?): StrategyShareData? {
        val result = ApiClient.strategyTradeApi().getSharePosterByStrategyId(strategyId)
        // A successful result whose data is null returns null instead of throwing.
        if (result.isSuccess) {
            return result.data as StrategyShareData?
        } else {
            ToastUtils.showToast(result.message())
            throw Exception(result.message())
        }
    }

    //调用接口获取返佣账户列表
    suspend fun getAccountListApi(): MutableList<AccountTradeBean>? {
        val result = ApiClient.hgwApi().getTradeAccountList()
        return if (result.isSuccess) {
            // Only the rebate account list inside the AccountItem is returned, so a null body
            // gives null just as a failure does.
            val data = result.data as AccountItem?
            data?.listRebateAccount
        } else {
            // This failure returns null rather than throwing, so the caller cannot tell an error
            // from an empty body except through the toast.
            ToastUtils.showToast(result.message())
            null
        }
    }

    suspend fun getMonthlyReturnRate(strategyId: String? = null): MonthlyReturnRate? {
        val param = JsonObject().apply {
            // The strategy id is sent under the key accountId. A null id is added as a JSON null.
            addProperty("accountId", strategyId)
            // The requested range runs from the fixed start year to the device's current year. For
            // example, if the clock reads year N, the body asks for 2023 through N.
            addProperty("startYear", "2023")
            addProperty("endYear", LocalDate.now().year.toString())
        }.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // The parameters go out as a JSON request body, unlike the referee calls, which pass a
        // map.
        val result =
            ApiClient.strategyTradeApi().getReturnRateChart(param)
        if (result.isSuccess) {
            return result.data as MonthlyReturnRate?
        } else {
            ToastUtils.showToast(result.message())
            throw Exception(result.message())
        }
    }

    suspend fun getProductList(strategyId: String?): MutableList<ProductChartData>? {
        val result = ApiClient.strategyTradeApi().getProductChartList(strategyId)
        // The response is treated as nullable here. A null response falls into the failure branch
        // and throws an exception with a null message.
        if (result?.isSuccess == true) {
            return result.data as MutableList<ProductChartData>?
        } else {
            ToastUtils.showToast(result?.message())
            throw Exception(result?.message())
        }
    }

    suspend fun getIBRefereeInfo(
        accountId: String?,
        signalId: String? = null
    ): InvitationsData? {
        val params: HashMap<String, Any> = HashMap()
        params["token"] = UserSession.getToken()
        params["imgType"] = "5"
        params["fitModel"] = "0"
        params["loginUserId"] = UserSession.getUserId()
        // An explicit account id takes precedence; when it is null, the account id stored in
        // SpManager is sent instead.
        params["mt4AccountId"] = accountId ?: SpManager.getAccountId()
        params["activityType"] = "1"
        params["inviteStatus"] = "1"
        // signalId is sent only when it is non-null and non-empty. A string of spaces is still
        // sent here, whereas the two methods below skip blank ids.
        if (signalId?.isNotEmpty() == true) {
            params["signalId"] = signalId
        }
        val result = ApiClient.networkApi().getRefereeInfo(params)
        if (result.isSuccess) {
            return result.data as InvitationsData?
        } else {
            ToastUtils.showToast(result.message())
            throw Exception(result.message())
        }
    }

    suspend fun getRefereeInfo(
        signalId: String? = "",
        shareType: Int? = null
    ): InvitationsData? {
        val params: HashMap<String, Any> = HashMap()
        params["token"] = UserSession.getToken()
        params["imgType"] = "5"
        params["fitModel"] = "0"
        // A shareType of 4101 sets inviteStatus to "2"; any other value, including null, gives
        // "1". No user id or account id is added in this method.
        params["inviteStatus"] = if (shareType == 4101) {
            "2"
        } else {
            "1"
        }
        // activityType follows the same 4101 switch, so the two fields always carry the same
        // value.
        if (shareType == 4101) {
            params["activityType"] = "2"
        } else {
            params["activityType"] = "1"
        }
        if (signalId != null && signalId.isNotBlank()) {
            params["signalId"] = signalId
        }
        val result = ApiClient.networkApi().getRefereeInfo(params)
        if (result.isSuccess) {
            return result.data as InvitationsData?
        } else {
            ToastUtils.showToast(result.message())
            throw Exception(result.message())
        }
    }

    suspend fun getRefereeInfoIB(
        signalId: String? = "",
        shareType: Int? = null
    ): InvitationsData? {
        val params: HashMap<String, Any> = HashMap()
        params["token"] = UserSession.getToken()
        params["imgType"] = "5"
        params["fitModel"] = "0"
        // This is the same 4101 switch as getRefereeInfo with the condition inverted. A null
        // shareType counts as not 4101 and sends "1" for both fields.
        if (shareType != 4101) {
            params["activityType"] = "1"
            params["inviteStatus"] = "1"
        } else {
            params["activityType"] = "2"
            params["inviteStatus"] = "2"
        }
        if (signalId != null && signalId.isNotBlank()) {
            params["signalId"] = signalId
        }
        // Unlike getIBRefereeInfo, this method always takes the account id from SpManager and has
        // no parameter to override it.
        params["loginUserId"] = UserSession.getUserId()
        params["mt4AccountId"] = SpManager.getAccountId()
        val result = ApiClient.networkApi().getRefereeInfo(params)
        if (result.isSuccess) {
            return result.data as InvitationsData?
        } else {
            ToastUtils.showToast(result.message())
            throw Exception(result.message())
        }
    }

    suspend fun getCategoryObj(
        activity: AppCompatActivity, strategyId: String?
    ): CategoryObj? {
        val response = ApiClient.strategyTradeApi().getCategoryChart(strategyId)
        return if (response?.isSuccess == true) {
            val data = response.data as CategoryObj?
            // 策略已下线：弹窗提示并中断
            if (data?.offLine == true) {
                // The dialog is built and shown first; the exception then carries the same string
                // as its message, and no data is returned.
                CenterActionDialog.CenterActionDialogBuilder(activity)
                    .setContent(activity.getString(R.string.this_strategy_has_is_inactive))
                    .setSingleButton(true)
                    .setSingleButtonText(activity.getString(R.string.ok))
                    .build()
                    .show()
                throw Exception(activity.getString(R.string.this_strategy_has_is_inactive))
            }
            // Data that is online, or null, is returned as is. A null body is not treated as
            // offline.
            response.data as CategoryObj?
        } else {
            ToastUtils.showToast(response?.message())
            throw Exception(response?.message())
        }
    }

}
