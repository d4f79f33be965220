/*
 * Declares the economic calendar contract. Its Model gives detail and chart data as Observables
 * that the caller subscribes to. Chart data, setting a reminder and cancelling one also come in
 * callback forms that subscribe at once and return a Disposable. The Presenter's methods take no
 * arguments, so the implementing presenter must supply any ids itself.
 */
package cn.com.selnorix.home.presenter

import cn.com.selnorix.data.discover.ChartCalendarData
import cn.com.selnorix.data.discover.EconomicCalendarData
import java.util.HashMap
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.Observable
import unnamed.ResponseCallback

interface EconomicCalendarContract {
    interface Model : BaseModel {
        fun finCalendarDetail(map: HashMap<String, Any>):Observable<EconomicCalendarData>
        fun finCalendarChartData(map: HashMap<String, Any>):Observable<ChartCalendarData>

        /**
         * This overload shares its name and map with the Observable form above, and the callback
         * parameter alone tells them apart.
         */
        fun finCalendarChartData(map: HashMap<String, Any>, rd: ResponseCallback): Disposable

        fun setUpRemind(map: HashMap<String, Any>, rd: ResponseCallback):Disposable
        fun cancelRemind(map: HashMap<String, Any>, rd: ResponseCallback):Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun finCalendarDetail()
        abstract fun finCalendarChartData()
        abstract fun setUpRemind()
        abstract fun cancelRemind()
        abstract fun checkFollow()
    }
}
