/*
 * Declares the presenter and model pair for the funds screen. The presenter exposes four
 * operations that the view can trigger, and the model has a matching method for each. Every model
 * method takes a parameter map plus a ResponseCallback that receives the result.
 */
package cn.com.selnorix.profile.activity.manageFunds

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback

interface ManageFundsContract {

    abstract class Presenter : BasePresenter() {
        abstract fun queryManageFunds(userToken:String?, accountId:String?, isDemo: String?, isShowDialog:Boolean)
        abstract fun needUploadAddressProof()
        abstract fun isH5Withdraw()
        abstract fun addressproofWithrawNeedUploadIdPoaProof()
    }

    interface Model: BaseModel{
        fun queryManageFunds(params: HashMap<String, Any?>, back: ResponseCallback<*>)
        fun needUploadAddressProof(params: HashMap<String, Any?>, back: ResponseCallback<*>)
        fun isH5Withdraw(params: HashMap<String, Any?>, back: ResponseCallback<*>)
        fun addressproofWithrawNeedUploadIdPoaProof(params: HashMap<String, Any?>, back: ResponseCallback<*>)
    }
}
