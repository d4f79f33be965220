/*
 * Declares the optional-product fetch contract: the model takes a parameter map and a callback and
 * returns a Disposable, and the presenter exposes a no-argument fetch.
 */
package cn.com.selnorix.trade.presenter

import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface StDealOptionalContract {
    interface Model : BaseModel {
        fun getSTOptionalProdList(map: HashMap<String, Any?>, callback: ResponseCallback): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getSTOptionalProdList()
    }
}
