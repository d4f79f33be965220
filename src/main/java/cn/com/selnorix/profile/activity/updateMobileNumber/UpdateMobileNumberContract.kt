/*
 * Declares the two halves of the update-mobile-number screen. The Model side has calls that take a
 * parameter map and report through a ResponseCallback, and the Presenter side is bound to
 * UpdateMobileNumberView and to that Model.
 */
package cn.com.selnorix.profile.activity.updateMobileNumber

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback
import unnamed.UpdateMobileNumberView
import java.util.HashMap

interface UpdateMobileNumberContract {
    interface Model : BaseModel {
        /**
         * 获取区号1
         */
        fun getAreaCode(rd: ResponseCallback)
        /**
         * 修改手机号短信验证码
         */
        fun getBindingTelSMS(map: HashMap<String, Any>, rd: ResponseCallback)

        /**
         * 修改手机号码(完成修改)
         */
        fun updateTel(map: HashMap<String, Any>, rd: ResponseCallback)
        /**
         * 获取提现限制提示语1
         */
        fun getWithdrawRestrictionMsg(map: HashMap<String, Any>, rd: ResponseCallback)


    }

    /**
     * The activity calls only these two abstract methods, and the Presenter turns their arguments
     * into the maps that the Model methods take.
     */
    abstract class Presenter : BasePresenter<UpdateMobileNumberView, Model>() {
        /**
         * 修改手机号短信验证码
         */
        abstract fun getBindingTelSMS(
            userTel: String,
            userPassword: String,
            type: String,
            validateCode: String
        )
        /**
         * 获取提现限制提示语1
         */
        abstract fun getWithdrawRestrictionMsg(type: Int)
    }
}
