/*
 * Sends the parameter map to the API service's getBindingTelSMS call, with RxHelper subscribing to
 * it and reporting the result through the callback.
 */
package cn.com.selnorix.profile.activity.addOrForgotSecurityPWD

import unnamed.ApiClient
import unnamed.RxHelper
import unnamed.ResponseCallback

class AddOrForgotSecurityPWDModel : AddOrForgotSecurityPWDContract.Model {
    /**请求验证码 */
    override fun getBindingTelSMS(
        map: HashMap<String, Any>,
        responseCallback: ResponseCallback
    ) {
        RxHelper.subscribe(ApiClient.getService().getBindingTelSMS(map), responseCallback)
    }
}
