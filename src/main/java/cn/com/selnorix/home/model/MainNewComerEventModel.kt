/*
 * Implements MainNewComerEventContract.Model with two requests, MT4 account state and WBP status.
 * Each request is built from the given map through ApiClient.service() and subscribed with
 * RxHelper.subscribe using the caller's ResponseCallback. The method returns that callback's
 * disposable for cancelling.
 */
package cn.com.selnorix.home.model

import java.util.HashMap
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.MainNewComerEventContract
import unnamed.RxHelper
import unnamed.ResponseCallback

class MainNewComerEventModel : MainNewComerEventContract.Model {


  override  fun queryMT4AccountState(map: HashMap<String, String>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().queryMT4AccountState(map), rd)
        return rd.disposable
    }

  override  fun getWBPStatus(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().getWBPStatus(map), rd)
        return rd.disposable
    }

}
