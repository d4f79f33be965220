package cn.com.torrovo.page.user.bindEmail

import io.reactivex.disposables.Disposable
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.LoginView

/**
 * Binding an e-mail (with its password) to a third-party or phone sign-in: the Model sends the
 * requests, the Presenter builds them from the screen's input.
 */
interface BindEmailContract {

    interface Model : BaseModel {
        fun pwdLoginApi(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable
        fun bindEmailPhoneApi(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<LoginView, Model>() {
        abstract fun pwdLoginApi(email: String?, pwd: String?)
        abstract fun bindEmailPhoneApi(email: String?, pwd: String?)
    }
}
