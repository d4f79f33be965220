/*
 * Declares the presenter and model types for the change-password screen. The presenter exposes the
 * code request and the restriction-text request and is bound to ChangePwdView and Model through
 * BasePresenter. Every Model call takes a ResponseCallback, mostly with a parameter map, and
 * returns a Disposable.
 */
package cn.com.selnorix.profile.activity.changeLoginPWD

import java.util.HashMap
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ChangePwdView
import unnamed.Disposable
import unnamed.ResponseCallback

interface ChangePwdContract {

    abstract class Presenter : BasePresenter<ChangePwdView, Model>() {

        abstract fun getVerificationCode(validateCode: String?)

        abstract fun getWithdrawRestrictionMsg(type: Int)
    }

    interface Model : BaseModel {
        /**
         * Takes string values only, unlike the other map-based calls.
         */
        fun goEditPwd(params: HashMap<String, String>, callback: ResponseCallback<*>): Disposable

        fun getVerificationCode(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        fun getWithdrawRestrictionMsg(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        fun getAreaCode(callback: ResponseCallback<*>): Disposable

        fun checkVerificationCode(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        fun getMobile(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable
    }
}
