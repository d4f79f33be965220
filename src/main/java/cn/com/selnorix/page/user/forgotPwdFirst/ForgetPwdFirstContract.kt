/*
 * Declares the first forgot-password step: a model that requests verification codes and a
 * presenter that sends the code, holds the chosen country entry and restores it from saved
 * preferences.
 */
package cn.com.selnorix.page.user.forgotPwdFirst

import cn.com.selnorix.data.account.SelectCountryNumberObjDetail
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface ForgetPwdFirstContract {

    /**
     * 继承BaseModel,规定了继承Model 中必须实现的接口  这里是接口整合
     */
    interface Model : BaseModel {
        fun getVerificationCode(paramsMap: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        /**
         * Unlike getVerificationCode, this one takes a map with String values only.
         */
        fun getVerificationCodeEmail(paramsMap: HashMap<String, String>, callBack: ResponseCallback): Disposable


    }

    //需要抽象类  继承BasePresenter，规定了P 中要实现的具体方法  必须是抽象类
    abstract class Presenter : BasePresenter() {
        abstract fun getVerificationCode(mobile: String?, validateCode: String)
        abstract fun setSelectAreaData(areaCodeData: SelectCountryNumberObjDetail)
        abstract fun initCode()

    }
}
