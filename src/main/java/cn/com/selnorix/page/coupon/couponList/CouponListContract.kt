/*
 * Pairs the network operations the coupon list model must supply with the actions its presenter
 * exposes. Each model call takes a request map and a callback, and returns a Disposable that can
 * cancel the request.
 */
package cn.com.selnorix.page.coupon.couponList

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface CouponListContract {
    interface Model: BaseModel {
        fun getCouponList(map: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun usercouponReleaseCoupon(map: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun usercouponUsedOrOut(map: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun activateCoupon(map: HashMap<String, Any>, callback: ResponseCallback): Disposable
        /**
         * Unlike the other calls, this request map holds only string values.
         */
        fun queryMT4AccountType(map: HashMap<String, String>, callback: ResponseCallback): Disposable
    }
    abstract class Presenter: BasePresenter() {
        abstract fun initCouponInfo()
        /**
         * Callers that omit the argument pass false.
         */
        abstract fun getCouponList(showLoading: Boolean = false)
        abstract fun usercouponReleaseCoupon(position: Int)
        abstract fun queryMT4AccountType(position: Int)
    }
}
