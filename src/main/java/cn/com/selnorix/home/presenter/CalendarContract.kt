/*
 * Pairs a calendar Model with a Presenter. The Model's three requests report only through a
 * ResponseCallback and return nothing. The Presenter's remind methods take the item's dataId plus
 * the list position that the view updates.
 */
package cn.com.selnorix.home.presenter

import java.util.HashMap
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.ResponseCallback

interface CalendarContract {
    interface Model : BaseModel {
        fun queryCalendarList(map: HashMap<String, Any>, rd: ResponseCallback)

        fun setUpRemind(map: HashMap<String, Any>, rd: ResponseCallback)

        fun cancelRemind(map: HashMap<String, Any>, rd: ResponseCallback)
    }

    abstract class Presenter : BasePresenter() {
        abstract fun queryCalendarList()

        abstract fun setUpRemind(dataId: Int, position: Int)

        abstract fun cancelRemind(dataId: Int, position: Int)
    }
}
