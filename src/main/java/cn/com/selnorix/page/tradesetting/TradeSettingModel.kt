/*
 * Sends the system-setting map to the HTTP service through RxHelper and returns the disposable the
 * callback holds afterwards.
 */
package cn.com.selnorix.page.tradesetting

import unnamed.ApiClient
import unnamed.Disposable
import unnamed.ResponseCallback
import unnamed.RxHelper

class TradeSettingModel: TradeSettingContract.Model {

    override fun systemSetting(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.getHttpService().systemSetting(map), callBack)
        return callBack.getDisposable()
    }
}
