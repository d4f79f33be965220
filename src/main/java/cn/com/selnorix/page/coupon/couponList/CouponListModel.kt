/*
 * Implements the coupon list model by turning each request map into an observable from the
 * ApiClient service and subscribing the given callback through RxHelper. No method keeps state,
 * and results reach the caller only through the callback. The returned Disposable is read from
 * that callback after subscribing, so the presenter can cancel a pending request.
 */
package cn.com.selnorix.page.coupon.couponList

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class CouponListModel : CouponListContract.Model {
    override fun getCouponList(map: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        // Every method here follows the same three steps, and getDisposable is read only after
        // subscribing, so it returns what the callback holds once this request is attached.
        val ob = ApiClient.getService().getCouponList(map)
        RxHelper.subscribe(ob, callback)
        return callback.getDisposable()
    }

    override fun usercouponReleaseCoupon(map: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val ob = ApiClient.getService().usercouponReleaseCoupon(map)
        RxHelper.subscribe(ob, callback)
        return callback.getDisposable()
    }

    override fun usercouponUsedOrOut(map: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val ob = ApiClient.getService().usercouponUsedOrOut(map)
        RxHelper.subscribe(ob, callback)
        return callback.getDisposable()
    }

    override fun activateCoupon(map: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val ob = ApiClient.getService().activateCoupon(map)
        RxHelper.subscribe(ob, callback)
        return callback.getDisposable()
    }

    /**
     * Same pattern with a string-only map, as the contract declares.
     */
    override fun queryMT4AccountType(map: HashMap<String, String>, callback: ResponseCallback): Disposable {
        val ob = ApiClient.getService().queryMT4AccountType(map)
        RxHelper.subscribe(ob, callback)
        return callback.getDisposable()
    }
}
