/*
 * Sends the login screen's image query to ApiClient's service through RxHelper.subscribe, then
 * returns the Disposable the given callback holds.
 */
package cn.com.selnorix.page.user.login.model

import cn.com.selnorix.page.user.login.presenter.LoginContract
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class LoginModel :LoginContract.Model{

    /**
     * 登录主界面图片
     */
    override fun mainEventImgQuery(map: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getService().mainEventImgQuery(map), callback)
        return callback.getDisposable()
    }
}
