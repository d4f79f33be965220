/*
 * Declares this step's contract: a presenter base that extends the shared account-cache presenter
 * with an overridable no-op address save. It also declares a model whose save and fetch calls take
 * a parameter map and a callback and return a Disposable.
 */
package cn.com.selnorix.page.user.openAccountSecond

import cn.com.selnorix.page.user.openAccountFirst.OpenAccountCacheContract

import java.util.HashMap

import unnamed.BaseModel
import unnamed.Disposable
import unnamed.ResponseCallback

class OpenAccountSecondContract {

    abstract class Presenter : OpenAccountCacheContract.Presenter() {
        open fun saveAddressInfo() {}
    }

    interface Model : BaseModel {
        fun saveRealInfo(params: HashMap<String, Any>, callback: ResponseCallback): Disposable
        fun getRealInfo(para: HashMap<String, Any>, callback: ResponseCallback): Disposable
    }
}
