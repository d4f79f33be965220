/*
 * Declares the two roles behind the email-binding screen: a presenter tied to BindEmailView and
 * Model that offers password login and email binding, and a model whose two binding requests each
 * return a Disposable.
 */
package cn.com.selnorix.page.user.bindEmail

import cn.com.selnorix.data.account.LoginBean
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.BindEmailView
import unnamed.Disposable
import unnamed.ResponseCallback


interface BindEmailContract {
    abstract class Presenter : BasePresenter<BindEmailView, Model>() {
        abstract fun pwdLogin(account: String?, pwd: String?)
        abstract fun bindEmailPhone(email: String?, pwd: String?)
    }

    interface Model : BaseModel {

        fun bindRegisterEmailUser(p: HashMap<String, Any>, rd: ResponseCallback<Any>): Disposable

        fun bindUser(p: HashMap<String, Any>, rd: ResponseCallback<LoginBean>): Disposable

    }
}
