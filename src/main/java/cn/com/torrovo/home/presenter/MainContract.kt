/*
 * Groups the home screen's two sides into one namespace. Model lists the network calls, each
 * taking request data plus a BaseObserver and, in all but one case, returning a Disposable.
 * Presenter lists the actions the view can trigger, mostly without arguments. Since most Presenter
 * methods take no arguments while the Model methods need a map or body, an implementation has to
 * build that request data itself before calling Model. The nested types are not inner, so code
 * uses them as MainContract.Model and MainContract.Presenter without any MainContract instance.
 */
package cn.com.torrovo.home.presenter

import unnamed.MainView
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.BaseObserver
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.msg.PushParam
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

class MainContract {
    interface Model : BaseModel {
        fun getServerBaseUrl(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun queryMT4AccountState(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun updateAccountLogin(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun updateStAccountLogin(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun promoTab(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun notificationMarketingClickCntUpdate(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        /**
         * This is the only Model method with no return value, so implementations such as MainModel
         * give the caller no Disposable for this request.
         */
        fun queryUserIsProclient(baseObserver: BaseObserver<*>)
        fun userActionHasChanges(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        /**
         * checkMaintain and checkMaintenanceV2 both take an integer, and MainModel sends both to
         * the same endpoint. Keep them in step if either one changes.
         */
        fun checkMaintain(type: Int, baseObserver: BaseObserver<*>): Disposable
        fun fundCheckDepositStatusApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun fundIsH5WithdrawApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        fun recordAdd(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun requestInAppInfo(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun checkAppVersion(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun imgAdvertInfoApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun popWindowApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun strategyOfferParseCodeApi(body: RequestBody?, baseObserver: BaseObserver<*>): Disposable
        /**
         * Typed HashMap<String, String>, so every value must be a non-null string, unlike the Any?
         * maps of the other methods.
         */
        fun consultContactus(map: HashMap<String, String>, baseObserver: BaseObserver<*>): Disposable
        fun checkMaintenanceV2(imgType: Int, baseObserver: BaseObserver<*>): Disposable
        fun serverMigrationListApi(baseObserver: BaseObserver<*>): Disposable
        fun userCollectDataSwitch(baseObserver: BaseObserver<*>): Disposable
        fun apiTradeTimeZoneGetCurrentValApi(baseObserver: BaseObserver<*>): Disposable
        fun updateLastActionTime(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun addressproofWithrawNeedUploadAddressProofApi(
            map: HashMap<String, Any?>,
            baseObserver: BaseObserver<*>,
        ): Disposable

        fun addressproofWithrawNeedUploadIdPoaProofApi(
            map: HashMap<String, Any?>,
            baseObserver: BaseObserver<*>,
        ): Disposable

        fun getStMinInvestmentAmt(baseObserver: BaseObserver<*>): Disposable
        fun isShowSt(baseObserver: BaseObserver<*>): Disposable
        fun userQueryUserLevel(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
        fun tradeSeason(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): Disposable
    }

    abstract class Presenter : BasePresenter<MainView, Model>() {
        abstract fun consultContactus()
        abstract fun inAppDismissReport(eventId: String?)
        abstract fun updateAccountLogin()
        abstract fun updateAccountLoginTime()
        abstract fun promoTab()
        /**
         * These two overloads differ only by parameter type, an Int or an EnumLinkSkipState.
         * Kotlin picks one at compile time from the argument's static type.
         */
        abstract fun queryMT4AccountState(viewType: Int)
        /**
         * Defaults declared on these abstract methods apply to every override, and an override may
         * not redeclare them. So queryMT4AccountState(state) passes a null campaignId in every
         * implementation. Likewise, queryUserIsProclient() passes false, and checkMaintain(type)
         * passes false for isCheckPopWindow.
         */
        abstract fun queryMT4AccountState(state: EnumLinkSkipState, campaignId: String? = null)
        abstract fun queryUserIsProclient(isParam: Boolean = false)
        abstract fun checkMaintain(type: Int, isCheckPopWindow: Boolean = false)
        abstract fun checkAppVersion(onlyCheckForce: Boolean)
        abstract fun requestInAppInfo()
        abstract fun strategyOfferParseCodeApi(offerCode: String?)
        abstract fun fundCheckDepositStatusApi()
        abstract fun needUploadAddressProofApi()
        abstract fun notificationMarketingClickCntUpdate(dataBean: PushParam?)
        abstract fun eventsAddClicksCount(eventId: String)
        abstract fun userCollectDataSwitch()
        abstract fun updateLastActionTime()
        abstract fun userActionHasChanges()
        abstract fun getStMinInvestmentAmt()
        abstract fun isShowSt()
        abstract fun tradeSeason()
        abstract fun userQueryUserLevel()
        abstract fun popWindowApi()
    }
}
