/*
 * Declares a model call that sends a password login from a parameter map and a callback, and a
 * presenter that fills local phone content and starts a login.
 */
package cn.com.selnorix.page.user.login.presenter

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

class LoginFacebookContract {

    /**
     * 常规登录
     */
    interface Model : BaseModel {

        fun pwdLogin(
            map: HashMap<String, Any>,
            callback: ResponseCallback): Disposable
    }

    abstract class Presenter: BasePresenter() {
        abstract fun initLocalTelContent()
        abstract fun pwdLogin(account: String?, pwd: String?)
    }


}
