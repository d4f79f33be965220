/*
 * Declares the model and presenter roles for the funds-password SMS request: the presenter takes
 * raw phone and type fields, and the model sends the assembled map with a callback.
 */
package cn.com.selnorix.profile.activity.addOrForgotSecurityPWD

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback

interface AddOrForgotSecurityPWDContract {

    interface Model : BaseModel {
        fun getBindingTelSMS(map: HashMap<String, Any>, responseCallback: ResponseCallback)
    }

    abstract class Presenter : BasePresenter() {
        /**请求验证码 */
        abstract fun getBindingTelSMS(
            userTel: String?, phoneCountryCode: String?, code: String?,
            type: String?, validateCode: String?
        )
    }
}
