/*
 * Forwards economic calendar requests to the API service, passing each request map through
 * unchanged. Methods that take a ResponseCallback subscribe the service Observable through
 * RxHelper.subscribe with that callback and return the callback's disposable so the caller can
 * cancel. Methods that return an Observable do not subscribe, which leaves the caller to subscribe
 * to the streams or combine them.
 */
package cn.com.selnorix.home.model

import cn.com.selnorix.data.discover.ChartCalendarData
import cn.com.selnorix.data.discover.EconomicCalendarData
import cn.com.selnorix.home.presenter.EconomicCalendarContract
import java.util.HashMap
import unnamed.ApiClient
import unnamed.Disposable
import unnamed.Observable
import unnamed.RxHelper
import unnamed.ResponseCallback

class EconomicCalendarModel : EconomicCalendarContract.Model {
    override fun cancelRemind(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().cancelRemind(map), rd)
        return rd.disposable
    }

    override fun finCalendarChartData(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().finCalendarChartData(map), rd)
        return rd.disposable
    }

    /**
     * This overload reaches the same service method as the one above but returns the stream
     * without subscribing to it.
     */
    override fun finCalendarChartData(map: HashMap<String, Any>): Observable<ChartCalendarData> {
      return  ApiClient.service().finCalendarChartData(map)
    }

    override fun finCalendarDetail(map: HashMap<String, Any>): Observable<EconomicCalendarData> {
        return   ApiClient.service().finCalendarDetail(map)
    }

    override fun setUpRemind(map: HashMap<String, Any>, rd: ResponseCallback): Disposable {
        RxHelper.subscribe(ApiClient.service().setUpRemind(map), rd)
        return rd.disposable
    }
}
