/*
 * Implements each account-manager request the same way: it passes the request from an ApiClient
 * service to RxHelper.subscribe with the caller's callback, then returns the callback's
 * disposable. Requests go to one of three services. The trading service handles the trade-account
 * login, the St HTTP service handles the St login and the margin query, and the general HTTP
 * service handles all the rest. No method inspects the response itself; results reach the caller
 * only through the callback.
 */
package cn.com.selnorix.page.user.accountManager

import okhttp3.RequestBody
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class AccountManagerModel: AccountManagerContract.Model {
    override fun getCopyTradingDefaultImg(
      imgurl: String,
      responseCallback: ResponseCallback
    ): Disposable {
        // imgurl is passed straight through as the request argument, with no map built around it.
        RxHelper.subscribe(ApiClient.getHttpService().getCopyTradingDefaultImg(imgurl), responseCallback)
        return responseCallback.getDisposable()
    }

    override fun addAndDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().addAndDemoAccount(map), callBack)
        return callBack.getDisposable()
    }

    override fun getAccountFirst(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().getAccountFirst(map), callBack)
        return callBack.getDisposable()
    }

    override fun queryAccountEquitList(
      userToken: String,
      callBack: ResponseCallback
    ): Disposable {
        // Sends the token as a bare argument rather than inside a map.
        RxHelper.subscribe(ApiClient.getHttpService().queryAccountEquitList(userToken), callBack)
        return callBack.getDisposable()
    }

    override fun queryDemoAccountList(
      map: HashMap<String, Any>,
      responseCallback: ResponseCallback
    ): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().queryDemoAccountList(map), responseCallback)
        return responseCallback.getDisposable()
    }

    override fun queryDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().queryDemoAccount(map), callBack)
        return callBack.getDisposable()
    }

    override fun addDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().addDemoAccount(map), callBack)
        return callBack.getDisposable()
    }

    override fun queryMT4AccountType(map: HashMap<String, String>, callBack: ResponseCallback): Disposable {
        // Uses a String-valued map, so callers cannot put numeric values in this request without
        // converting them.
        RxHelper.subscribe(ApiClient.getHttpService().queryMT4AccountType(map), callBack)
        return callBack.getDisposable()
    }

    override fun queryAccountInfo(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().queryAccountInfo(map), callBack)
        return callBack.getDisposable()
    }

    override fun tradeAccountLogin(body: RequestBody, callBack: ResponseCallback): Disposable {
        // The only request routed through the trading service; its body is forwarded unchanged.
        RxHelper.subscribe(ApiClient.getTradingService().tradeAccountLogin(body), callBack)
        return callBack.getDisposable()
    }

    override fun modifyNickName(map: HashMap<String, String>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().modifyNickName(map), callBack)
        return callBack.getDisposable()
    }

    override fun modifyStNickName(map: HashMap<String, String>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().modifyStNickName(map), callBack)
        return callBack.getDisposable()
    }

    override fun stAccountLogin(body: RequestBody, callBack: ResponseCallback): Disposable {
        // Routed through the St service, as the margin query below is.
        RxHelper.subscribe(ApiClient.getStHttpService().stAccountLogin(body), callBack)
        return callBack.getDisposable()
    }

    override fun accountUpgradeGroup(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().accountUpgradeGroup(map), callBack)
        return callBack.getDisposable()
    }

    override fun resetDemoAccount(map: HashMap<String, String>, callBack: ResponseCallback): Disposable {
        // Reset uses a String-valued map, like the nickname requests.
        RxHelper.subscribe(ApiClient.getHttpService().resetDemoAccount(map), callBack)
        return callBack.getDisposable()
    }

    override fun accountOpeningGuide(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().accountOpeningGuide(map), callBack)
        return callBack.getDisposable()
    }

    override fun synDemo(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().synDemo(map), callBack)
        return callBack.getDisposable()
    }

    override fun stAccountAccMargin(userToken: String, callBack: ResponseCallback): Disposable {
        // Margin lookup on the St service, keyed by the user token alone.
        RxHelper.subscribe(ApiClient.getStHttpService().stAccountAccMargin(userToken), callBack)
        return callBack.getDisposable()
    }
}
