/*
 * Starts each network request for the security screen by passing the matching ApiClient service
 * call and the caller's callback to RxHelper.subscribe. Results reach the caller only through that
 * callback. Every method except whetherSetUpFundsPWD then returns disposable.getDisposable(),
 * giving the caller the request's handle.
 */
package cn.com.selnorix.page.security

import java.util.HashMap
import unnamed.ApiClient
import unnamed.RequestDisposable
import unnamed.RxHelper
import unnamed.ResponseCallback
import unnamed.SecurityContract

class SecurityModel : SecurityContract.Model {

    override fun queryAccountListOnSendEmail(account: String?,disposable: ResponseCallback<*>): RequestDisposable {
        // The handle is read from the callback after subscribe has been called with that same
        // callback.
        RxHelper.subscribe(ApiClient.getService().queryAccountListOnSendEmail(account), disposable)
        return disposable.getDisposable()
    }

    /**
     * account and selectedAccount are passed to the service unchanged and may be null.
     */
    override fun sendAccountEmailToCrm(account: String?,selectedAccount: String?, disposable: ResponseCallback<*>): RequestDisposable {
        RxHelper.subscribe(ApiClient.getService().sendAccountEmailToCrm(account,selectedAccount), disposable)
        return disposable.getDisposable()
    }

    /**
     * The map goes to the service unchanged, and no handle is returned, so callers get nothing
     * back to keep for this request.
     */
    override fun whetherSetUpFundsPWD(param: HashMap<String, Any>, disposable: ResponseCallback<*>) {
        RxHelper.subscribe(ApiClient.getService().whetherSetUpFundsPWD(param), disposable)
    }

    override fun twoFactorStatus(tradingaccountId: String, disposable: ResponseCallback<*>): RequestDisposable {
        // Queries two-factor status for the given non-null trading account id.
        RxHelper.subscribe(ApiClient.getService().twoFactorStatus(tradingaccountId),disposable)
        return disposable.getDisposable()
    }

    override fun userCollectDataDisplay(
        access: String,
        disposable: ResponseCallback<*>
    ): RequestDisposable {
        // access is passed straight through. The response is handled wholly by the callback.
        RxHelper.subscribe(ApiClient.getService().userCollectDataDisplay(access), disposable)
        return disposable.getDisposable()
    }

    override fun userCollectDataSwitch(
        selectedValue: String,
        disposable: ResponseCallback<*>
    ): RequestDisposable {
        // selectedValue is sent unchanged as the new switch value.
        RxHelper.subscribe(ApiClient.getService().userCollectDataSwitch(selectedValue), disposable)
        return disposable.getDisposable()
    }
}
