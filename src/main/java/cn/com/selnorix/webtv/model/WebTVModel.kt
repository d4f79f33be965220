/*
 * Requests the video news list from the API service with the given parameters, lets RxHelper
 * subscribe the callback to it, and returns the callback's disposable.
 */
package cn.com.selnorix.webtv.model

import cn.com.selnorix.page.user.accountManager.WebTVContract
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class WebTVModel : WebTVContract.Model {

    override fun queryWebTVList(parameter: HashMap<String, Any>, callback: ResponseCallback): Disposable {
        val observable = ApiClient.getService().getVideoNewsList(parameter)
        RxHelper.subscribe(observable, callback)
        return callback.getDisposable()
    }
}
