/*
 * Declares the withdrawal model and presenter pair. The activity passes its withdrawalType as
 * state and the entered security code as fundSafePwd, and the model receives the request already
 * packed into a map.
 */
package cn.com.selnorix.profile.activity.inputPWD

import cn.com.selnorix.page.WithdrawalBundleBean
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback

class InputPWDContract {

    interface Model : BaseModel {
        fun withdrawal(map: HashMap<String, Any?>, rd: ResponseCallback)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun withdrawal(
            userToken: String?,
            accountId: String?,
            currency: String?,
            data: WithdrawalBundleBean,
            fundSafePwd: String?,
            state: Int
        )
    }
}
