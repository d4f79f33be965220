/*
 * Fetches IB level users by passing the parameter map to the API client's ibLevelUsers call and
 * handing the observable, with the caller's callback, to RxHelper.subscribe.
 */
package cn.com.selnorix.profile.fragment.iBLevelClients

import java.util.HashMap

import unnamed.ApiClient
import unnamed.ResponseCallback
import unnamed.RxHelper

class IBLevelClientsModel : IBLevelClientsContract.Model {
    override fun queryIBLevelUsers(params: HashMap<String, Any>, callback: ResponseCallback) {
        val observable = ApiClient.get().ibLevelUsers(params)
        RxHelper.subscribe(observable, callback)
    }
}
