/*
 * Implements PromoContract.Model with two calls to ApiClient.service(), each passing its map
 * unchanged. Each call subscribes through RxHelper.subscribe with the given callback and returns
 * that callback's disposable.
 */
package cn.com.selnorix.home.model

import java.util.HashMap
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.PromoContract
import unnamed.RxHelper
import unnamed.ResponseCallback

class PromoModel : PromoContract.Model  {
    override fun newsLetterAddrecord(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().newsLetterAddrecord(map), rd)
        return rd.disposable
    }
    override fun eventListQuery(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().eventListQuery(map), rd)
        return rd.disposable
    }




}
