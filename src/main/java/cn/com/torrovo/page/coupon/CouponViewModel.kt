/*
 * Loads the signed-in user's coupons for the tab chosen by `type`, releases or activates single
 * coupons, and sends tracking events. `getCouponList` builds the shared session parameters and
 * picks one of two list requests. Both requests publish Error, Empty or Success into
 * `uiListLiveData`. A release reloads the list afterwards, while an activation emits an event for
 * the observer to handle.
 */
package cn.com.torrovo.page.coupon

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import org.json.JSONObject
import unnamed.ApiClient
import androidx.lifecycle.MutableLiveData
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UiState
import unnamed.UserSession
import unnamed.requestNetWithLoading

class CouponViewModel : BaseViewModel() {

    /**
     * Selects the tab. The tracking code maps 0 to Active, 1 to Used and 2 to Expired; any other
     * value loads like 0 but is tracked with an empty tab name.
     */
    var type: Int = 0

    /**
     * While true, `sensorsTrack` returns without tracking. Nothing in this class clears it, so the
     * caller must set it to false.
     */
    var isFirst: Boolean = true

    companion object {
        const val EVENT_COUPON_ACTIVATE = "EVENT_COUPON_ACTIVATE"
    }

    /**
     * Both list requests write into this from their success callbacks, so observers see only the
     * latest load.
     */
    val uiListLiveData by lazy {
        MutableLiveData<UiState<MutableList<DepositCouponDetail>?>>()
    }

    fun getCouponList() {
        val paramMap = HashMap<String, Any>()
        paramMap["userToken"] = UserSession.getToken()
        paramMap["mt4AccountId"] = UserSession.getAccountNo()
        paramMap["currency"] = UserSession.getCurrency()
        // Types 1 and 2 send their number as queryType to the used-or-expired endpoint. Every
        // other type, including 0, sends an empty queryType to the active-coupon list.
        when (type) {
            1 -> {
                paramMap["queryType"] = type
                usercouponUsedOrOut(paramMap)
            }

            2 -> {
                paramMap["queryType"] = type
                usercouponUsedOrOut(paramMap)
            }

            else -> {
                paramMap["queryType"] = ""
                usercouponList(paramMap)
            }
        }
    }

    fun sensorsButtonTrack(buttonName: String) {
        val jsonObject = JSONObject().apply {
            put("button_name", buttonName)
            put("redeem_entry_page", "CouponMainPage")
        }
        SensorsTracker.track("CouponPageButton_Click", jsonObject)
    }

    fun sensorsTrack(isCouponAvailable: Boolean) {
        if (isFirst) return
        val jsonObject = JSONObject().apply {
            put(
                "tab_name", when (type) {
                    0 -> "Active"
                    1 -> "Used"
                    2 -> "Expired"
                    else -> ""
                }
            )
            // Reports 1 only on the Active tab when coupons exist; for example, type 1 with true
            // still reports 0.
            put("is_coupon_available", if (isCouponAvailable && type == 0) 1 else 0)
        }
        SensorsTracker.track("CouponMainPage_View", jsonObject)
    }

    /**
     * 优惠券列表【我的优惠券】
     */
    fun usercouponList(paramMap: HashMap<String, Any>) {
        // Adds a fixed couponStatus of "1" and reads currency again. A failed response shows a
        // toast and sets Error. A null or empty list sets Empty; otherwise null entries are
        // dropped, so a list of only nulls becomes an empty Success.
        requestNetWithLoading(
            api = {

                paramMap["payType"] = ""
                paramMap["couponStatus"] = "1"
                paramMap["currency"] = UserSession.getCurrency()
                ApiClient.networkApi().listCoupons(paramMap)
            },
            success = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    uiListLiveData.value = (UiState.Error(it.message()))
                    return@requestNetWithLoading
                }
                val list = it.data?.obj
                uiListLiveData.value = (if (list.isNullOrEmpty()) UiState.Empty else UiState.Success(list.filterNotNull().toMutableList()))
            },
        )
    }

    /**
     * 优惠券检查【使用过的和过期的】
     */
    fun usercouponUsedOrOut(paramMap: HashMap<String, Any>) {
        // Sends start "0" on top of the shared parameters and handles the result the same way as
        // the active list.
        requestNetWithLoading(
            api = {
                paramMap["start"] = "0"
                ApiClient.networkApi().checkCouponUsedOrOut(paramMap)
            },
            success = {
                if (!it.isSuccess) {
                    ToastUtils.showToast(it.message())
                    uiListLiveData.value = (UiState.Error(it.message()))
                    return@requestNetWithLoading
                }
                val list = it.data?.obj
                uiListLiveData.value = (if (list.isNullOrEmpty()) UiState.Empty else UiState.Success(list.filterNotNull().toMutableList()))
            },
        )
    }

    // 释放优惠券
    fun usercouponReleaseCoupon(couponDataBean: DepositCouponDetail) {
        // Null ids are sent as empty strings. On success the server message is toasted without
        // checking isSuccess, then the list is reloaded for the current `type`.
        requestNetWithLoading(
            api = {
                val paramMap = HashMap<String, Any>()
                paramMap["userToken"] = UserSession.getToken()
                paramMap["couponId"] = (couponDataBean.couponId ?: "")
                paramMap["userCouponId"] = (couponDataBean.userCouponId ?: "")
                paramMap["couponType"] = (couponDataBean.couponType ?: "")
                ApiClient.networkApi().releaseCoupon(paramMap)
            },
            success = {
                ToastUtils.showToast(it.message())
                getCouponList()
            },
        )
    }

    // 激活优惠券
    fun usercouponActivateCoupon(currentCoupon: DepositCouponDetail) {
        // The whole response is passed on with the coupon's type without checking isSuccess, so
        // the observer of `EVENT_COUPON_ACTIVATE` must decide what a failure means.
        requestNetWithLoading(
            api = {
                val paramMap = HashMap<String, Any>()
                paramMap["userToken"] = UserSession.getToken()
                paramMap["couponId"] = currentCoupon.couponId ?: ""
                paramMap["userCouponId"] = currentCoupon.userCouponId ?: ""
                paramMap["couponSource"] = currentCoupon.couponSource ?: ""
                ApiClient.networkApi().activateCoupon(paramMap)
            },
            success = {
                sendEvent(DataEvent(EVENT_COUPON_ACTIVATE, Pair(currentCoupon.couponType, it)))
            },
            showLoading = true,
        )
    }
}
