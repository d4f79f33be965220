/*
 * Sends the request map to updateFundPassword on the ApiClient service and passes the result
 * stream to the caller's ResponseCallback through subscribeWithCallback.
 */
package cn.com.selnorix.profile.activity.changeSecurityPWD

import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.subscribeWithCallback

class ChangeSecurityPWDModel : ChangeSecurityPWDContract.Model {
    override fun updateFundPWD(map: HashMap<String, Any?>, rd: ResponseCallback) {
        ApiClient.getService().updateFundPassword(map)
            .subscribeWithCallback(rd)
    }
}
