/*
 * Declares the account-opening contract. The abstract presenter is bound to OpenAccountView and
 * Model and must implement only the real-info fetch and save. Its other hooks default to empty
 * bodies. Each Model call takes a BaseObserver and returns a Disposable the caller can hold for
 * cancellation.
 */
package cn.com.torrovo.page.user.openAccountFirst

import unnamed.OpenAccountView
import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BaseObserver
import unnamed.BasePresenter
import io.reactivex.disposables.Disposable

interface OpenAccountCacheContract {
    abstract class Presenter: BasePresenter<OpenAccountView, Model>() {
        abstract fun getRealInfo()
        abstract fun saveRealInfo()

        /**
         * Open methods with empty bodies let a presenter subclass override only the hooks its
         * screen uses; the rest do nothing when called.
         */
        open fun getPlatFormAccountTypeCurrency(){}
        open fun getTradingInfo(){}
        open fun getListData(){}
        open fun checkEmail(email:String?){}
        open fun checkData(){}

    }

    /**
     * Query parameters go in as hash maps, except saveRealInfo, which sends a nullable
     * RequestBody.
     */
    interface Model: BaseModel {

        fun getEmploymentData(baseObserver: BaseObserver<*>):Disposable

        fun getFinanceData( map: HashMap<String, String>, baseObserver: BaseObserver<*>):Disposable

        fun getPlatFormAccountTypeCurrency(map:HashMap<String,String>,baseObserver: BaseObserver<*>):Disposable

        fun getRealInfo(map: HashMap<String, Any>, baseObserver: BaseObserver<*>):Disposable

        fun saveRealInfo(body: RequestBody?, baseObserver: BaseObserver<*>):Disposable

    }
}
