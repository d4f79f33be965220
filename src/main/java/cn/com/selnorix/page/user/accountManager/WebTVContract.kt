/*
 * Declares the web TV list contract: a model request driven by a parameter map, and presenter
 * hooks for setting the date string, the first query, loading more and refreshing.
 */
package cn.com.selnorix.page.user.accountManager

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface WebTVContract {

    interface Model : BaseModel {
        fun queryWebTVList(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun updateDateStr(dateStr: String)
        abstract fun queryWebTVList(isShowDialog: Boolean)
        abstract fun loadMoreTVList()
        abstract fun refreshTVList()
    }
}
