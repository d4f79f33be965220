/*
 * Declares the model and presenter pair for changing the funds password. The presenter takes the
 * five request values separately, and the model receives them already packed into a map along with
 * a callback.
 */
package cn.com.selnorix.profile.activity.changeSecurityPWD

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback

class ChangeSecurityPWDContract {

    interface Model : BaseModel {
        fun updateFundPWD(map: HashMap<String, Any?>, rd: ResponseCallback)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun updateFundPWD(
            userToken: String?,
            optType: String?,
            oldFundPwd: String?,
            fundPwd: String?,
            confirmPwd: String?
        )
    }
}
