/*
 * Sends each binding request through RxHelper.enqueue with the caller's callback and returns that
 * same callback's Disposable, so the caller can track the request; the parameter map goes straight
 * to the service call.
 */
package cn.com.selnorix.page.user.bindEmail

import cn.com.selnorix.data.account.LoginBean
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class BindEmailModel : BindEmailContract.Model {

    override fun bindRegisterEmailUser(p: HashMap<String, Any>, rd: ResponseCallback<Any>): Disposable {
        RxHelper.enqueue(ApiClient.getService().bindRegisterEmailUser(p), rd)
        return rd.getDisposable()
    }

    override fun bindUser(p: HashMap<String, Any>, rd: ResponseCallback<LoginBean>): Disposable {
        RxHelper.enqueue(ApiClient.getService().bindUser(p), rd)
        return rd.getDisposable()
    }
}
