/*
 * Sends the withdrawal map to applyWithdrawal on the ApiClient service and reports through the
 * given ResponseCallback.
 */
package cn.com.selnorix.profile.activity.inputPWD

import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.subscribeWithCallback

class InputPWDModel : InputPWDContract.Model {
    override fun withdrawal(map: HashMap<String, Any?>, rd: ResponseCallback) {
        ApiClient.getService().applyWithdrawal(map).subscribeWithCallback(rd)
    }
}
