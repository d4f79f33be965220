/*
 * Forwards each contract request to ApiClient.mApiServiceUA, then hands the resulting call and the
 * caller's ResponseCallback to RxHelper.subscribe, so results and subscription handles reach the
 * presenter through that callback.
 */
package cn.com.selnorix.profile.activity.updateMobileNumber

import java.util.HashMap
import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.RxHelper

class UpdateMobileNumberModel : UpdateMobileNumberContract.Model {


    override fun getAreaCode(rd: ResponseCallback) {
        // This call takes no map; the other three methods pass the presenter's map through
        // unchanged.
        val call = ApiClient.mApiServiceUA.getAreaCode()
        RxHelper.subscribe(call, rd)
    }
    /**
     * 修改手机短信验证码
     */
    override fun getBindingTelSMS(map: HashMap<String, Any>, rd: ResponseCallback) {
        val call = ApiClient.mApiServiceUA.getBindingTelSMS(map)
        RxHelper.subscribe(call, rd)
    }

    /**
     * 修改手机号码(完成修改)
     */
    override fun updateTel(map: HashMap<String, Any>, rd: ResponseCallback) {
        val call = ApiClient.mApiServiceUA.updateTel(map)
        RxHelper.subscribe(call, rd)
    }
    /**
     * 获取提现限制提示语
     */
    override fun getWithdrawRestrictionMsg(map: HashMap<String, Any>, rd: ResponseCallback) {
        val call = ApiClient.mApiServiceUA.getWithdrawRestrictionMsg(map)
        RxHelper.subscribe(call, rd)
    }
}
