/*
 * Sends the password-login and e-mail-binding requests; each method subscribes the given observer
 * to its API call, then returns that observer's disposable.
 */
package cn.com.torrovo.page.user.bindEmail

import io.reactivex.disposables.Disposable
import unnamed.ApiClient
import unnamed.BaseObserver
import unnamed.RxHelper

class BindEmailModel : BindEmailContract.Model {

    override fun pwdLoginApi(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().loginNew(map), baseObserver)
        // The disposable returned is the observer's own and is read after the subscription is
        // made.
        return baseObserver.getDisposable()
    }

    override fun bindEmailPhoneApi(map: HashMap<String, Any>, baseObserver: BaseObserver<*>): Disposable {
        RxHelper.subscribe(ApiClient.apiService().bindEmailPhone(map), baseObserver)
        return baseObserver.getDisposable()
    }
}
