/*
 * Forwards each settings request to the API service: the parameter map goes to the matching
 * service call, RxHelper subscribes the callback to it, and the callback's disposable is returned
 * for cancellation.
 */
package cn.com.selnorix.page.setting

import java.util.HashMap

import unnamed.ApiClient
import unnamed.RxHelper
import unnamed.ResponseCallback
import unnamed.Disposable
import unnamed.SettingContract

class SettingModel : SettingContract.Model {

    override fun checkVersion(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getService().checkVersion(map), rd)
        // The returned handle comes from the callback, not from the subscribe call.
        return rd.disposable()
    }

    override fun synSetting(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getService().synSetting(map), rd)
        return rd.disposable()
    }

    override fun systemSetting(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getService().systemSetting(map), rd)
        return rd.disposable()
    }

    override fun unbindPhone(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getService().unbindPhone(map), rd)
        return rd.disposable()
    }
}
