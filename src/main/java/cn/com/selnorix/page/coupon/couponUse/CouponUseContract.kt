/*
 * Declares the screen's presenter actions and the three network calls its model must provide. Each
 * model call takes a parameter map and a callback and returns a te2. The account-list call takes
 * only String values, while the other two take values of any type.
 */
package cn.com.selnorix.page.coupon.couponUse

import java.util.HashMap
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback
import unnamed.te2

class CouponUseContract {
    abstract class Presenter: BasePresenter() {
        abstract fun initUserInfo()
        abstract fun currencyTransform()
        abstract fun getAccountList()
        abstract fun couponWithdraw()
    }
    interface Model : BaseModel {
        fun currencyTransform(params: HashMap<String, Any>, rd: ResponseCallback): te2
        fun couponWithdraw(params: HashMap<String, Any>, rd: ResponseCallback): te2
        fun getAccountList(params: HashMap<String, String>, rd: ResponseCallback): te2
    }
}
