/*
 * Declares the contract for saving the user's symbols: the model uploads a request body with a
 * callback and returns a Disposable, and the presenter exposes a no-argument update.
 */
package cn.com.selnorix.trade.presenter

import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface StMySymbolsContract {
    interface Model : BaseModel {
        fun updSTOptionalProd(body: RequestBody, callback: ResponseCallback): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun updSTOptionalProd()
    }
}
