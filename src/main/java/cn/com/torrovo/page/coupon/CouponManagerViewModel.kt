/*
 * Backs the coupon management screen by wrapping each network call in requestNetWithLoading and
 * passing results to the view as DataEvents keyed by the companion constants. Failed responses
 * show the server message as a toast. queryStAccountType caches the account type in
 * accountTypeObj, and the view reads that cache after EVENT_GET_ACCOUNTTYPEDATA_SUCCESS. That
 * event is sent only when a coupon detail was passed in. Coupon redemption reports its outcome to
 * SensorsTracker after each response handled in the success callback, alongside the click tracked
 * by sensorsTrack.
 */
package cn.com.torrovo.page.coupon

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.depositcoupon.CouponOutDateData
import cn.com.torrovo.data.depositcoupon.CouponOutDateObj
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

class CouponManagerViewModel : BaseViewModel() {

    /**
     * These keys are the tags the view matches on when it receives DataEvents from this model.
     */
    companion object {
        const val EVENT_GET_ACCOUNTTYPEDATA_SUCCESS =
            "EVENT_GET_ACCOUNTTYPEDATA_SUCCESS"
        const val EVENT_USERCOUPON_EXCHANGE_SUCCESS =
            "EVENT_USERCOUPON_EXCHANGE_SUCCESS"

        const val EVENT_INVITE_COUPON = "EVENT_INVITE_COUPON"

        const val EVENT_RESUME_REFRESH = "EVENT_RESUME_REFRESH"
    }

    /**
     * This is written only after a successful account-type query, so it stays null until then and
     * keeps its last value after a failed query.
     */
    var accountTypeObj: MT4AccountTypeObj? = null

    fun inviteCoupon() {
        requestNetWithLoading(
            api = {
                ApiClient.networkApi().getInviteCoupon(userId = UserSession.getUserId())
            },
            success = { dataResult ->
                if (!dataResult.isSuccess()) {
                    // A failed invite lookup shows the message and sends no event.
                    ToastUtils.showToast(dataResult.message())
                    return@requestNetWithLoading
                }
                val list = dataResult.data?.obj ?: return@requestNetWithLoading
                if (list.isEmpty()) return@requestNetWithLoading
                // Prefer a coupon of type 1, fall back to type 0
                val model = list.firstOrNull { it?.type == 1 }
                    ?: list.firstOrNull { it?.type == 0 } ?: return@requestNetWithLoading
                sendEvent(DataEvent(EVENT_INVITE_COUPON, model))
            }
        )
    }

    /**
     * The chosen type is sent with the user id; only a failure gives feedback, and success sends
     * no event.
     */
    fun inviteCouponAgree(type: Int) {
        requestNetWithLoading(
            api = {
                val hashMap = hashMapOf<String, Any>(
                    "userId" to UserSession.getUserId(),
                    "type" to type,
                )
                ApiClient.networkApi().agreeInviteCoupon(hashMap)
            },
            success = { dataResult ->
                if (!dataResult.isSuccess()) {
                    ToastUtils.showToast(dataResult.message())
                    return@requestNetWithLoading
                }
            }
        )
    }

    /**
     * 查询st.accountType
     */
    fun queryStAccountType(
        data: DepositCouponDetail? = null,
        isShowToast: Boolean = false,
        isShowDialog: Boolean = false,
    ) {
        // Unlike the other requests, the token is serialized with Gson into a JSON request body
        // instead of passed as a map.
        val params = hashMapOf(
            "token" to UserSession.getToken(),
        )
        requestNetWithLoading(
            api = {
                val json = GsonUtil.toJson(params)
                val requestBody = json.toRequestBody(
                    "application/json".toMediaTypeOrNull()
                )
                ApiClient.hgwApi().getMt4AccountApplyType(requestBody)
            },
            success = { dataResult ->
                if (!dataResult.isSuccess()) {
                    // With the default arguments a failed query stays silent, with no toast and no
                    // loading dialog.
                    if (isShowToast) {
                        ToastUtils.showToast(
                            dataResult.message()
                        )
                    }
                    // Returning here leaves accountTypeObj unchanged and suppresses the event even
                    // when a coupon detail was supplied.
                    return@requestNetWithLoading
                }
                accountTypeObj = dataResult.data
                data?.let { data ->
                    sendEvent(
                        DataEvent(EVENT_GET_ACCOUNTTYPEDATA_SUCCESS, data)
                    )
                }
            },
            showLoading = isShowDialog
        )
    }

    /**
     * Records a redeem-button click with a fixed entry page value.
     */
    fun sensorsTrack() {
        val jsonObject = JSONObject()
        jsonObject.put("redeem_entry_page", "CouponMainPage")
        SensorsTracker.track("CouponPageRedeemButton_Click", jsonObject)
    }

    /**
     * is_success is sent as 1 or 0, and failReason is empty by default for the success case.
     */
    fun sensorsTrackIsSuccess(isSuccess: Boolean, failReason: String = "") {
        val jsonObject = JSONObject()
        jsonObject.put("redeem_entry_page", "CouponMainPage")
        jsonObject.put("fail_reason", failReason)
        jsonObject.put("is_success", if (isSuccess) 1 else 0)
        SensorsTracker.track("CouponPageRedeemButton_Result", jsonObject)
    }

    /**
     * usercoupon-exchange 兑换代金券
     */
    fun usercouponExchange(exchangeCode: CharSequence) {
        // The request carries the session token, account number and currency together with the
        // entered code, and the loading dialog is always shown.
        requestNetWithLoading(
            api = {
                val params = HashMap<String, Any>()
                params["userToken"] = UserSession.getToken()
                params["mt4AccountId"] = UserSession.getAccountNo()
                params["currency"] = UserSession.getCurrency()
                params["exchangeCode"] = exchangeCode
                ApiClient.networkApi().exchangeCoupon(params)
            },
            success = { dataResult ->
                if (!dataResult.isSuccess()) {
                    ToastUtils.showToast(
                        dataResult.message()
                    )
                    // The server message is reused as fail_reason, so the analytics record matches
                    // what the toast showed.
                    sensorsTrackIsSuccess(false, dataResult.message())
                    return@requestNetWithLoading
                }
                sendEvent(
                    DataEvent(EVENT_USERCOUPON_EXCHANGE_SUCCESS)
                )
                sensorsTrackIsSuccess(true)
            },
            showLoading = true
        )
    }


}
