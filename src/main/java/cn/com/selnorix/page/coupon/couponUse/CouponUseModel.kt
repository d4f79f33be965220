/*
 * Sends each request to the matching ApiClient service endpoint through RxHelper.subscribe,
 * passing the same callback along. Each method then returns what that callback's getDisposable
 * gives. The model itself keeps no state between calls.
 */
package cn.com.selnorix.page.coupon.couponUse

import java.util.HashMap
import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.RxHelper
import unnamed.te2

class CouponUseModel : CouponUseContract.Model {
    override fun currencyTransform(
        params: HashMap<String, Any>,
        rd: ResponseCallback
    ): te2 {
        RxHelper.subscribe(ApiClient.getService().transformCurrency(params),rd)
        // The callback is subscribed first and only then asked for its disposable, so that value
        // reflects this request.
        return rd.getDisposable()
    }

    override fun couponWithdraw(
        params: HashMap<String, Any>,
        rd: ResponseCallback
    ): te2 {
        RxHelper.subscribe(ApiClient.getService().withdrawCoupon(params),rd)
        return rd.getDisposable()
    }

    override fun getAccountList(params: HashMap<String, String>,rd: ResponseCallback): te2 {
        RxHelper.subscribe(ApiClient.getService().queryAccountList(params),rd)
        return rd.getDisposable()
    }
}
