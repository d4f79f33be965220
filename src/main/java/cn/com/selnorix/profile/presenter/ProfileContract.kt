/*
 * Declares both sides of the profile screen's model-presenter split. The Model starts requests
 * that report back through a ResponseCallback. The Presenter, bound to a ProfileView, exposes the
 * loading and tracking actions the view triggers.
 */
package cn.com.selnorix.profile.presenter

import java.util.HashMap

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ProfileView
import unnamed.ResponseCallback

interface ProfileContract {
    interface Model : BaseModel {
        fun accountHomeBase(params: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun accountHomeOther(params: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun twoFactorStatus(token: String, callback: ResponseCallback): Disposable
        /**
         * Unlike its siblings it returns no Disposable, so callers can reach this request only
         * through the callback's onSubscribe.
         */
        fun queryUserIsProclient(params: HashMap<String, Any>, callback: ResponseCallback)
    }

    abstract class Presenter : BasePresenter<ProfileView>() {
        abstract fun queryMyHome(isShowDialog: Boolean)
        abstract fun accountHomeBase(isShowDialog: Boolean)
        abstract fun accountHomeOther()
        abstract fun checkSecurityStatus()
        abstract fun queryUserIsProclient()
        abstract fun eventsAddClicksCount(eventId: String)
    }
}
