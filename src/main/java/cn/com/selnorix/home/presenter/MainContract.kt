/*
 * Declares the main screen's contract: a Model of network calls and an abstract Presenter listing
 * the actions a presenter must implement. Most Model calls take a parameter map, an id, a type or
 * a request body together with a ResponseCallback, and return a Disposable the presenter can keep
 * and dispose. queryUserIsProclient returns nothing, so the caller gets no handle to that request.
 * Presenter methods take no callbacks and mostly no data, so the implementing presenter builds the
 * request parameters itself and passes the answers on to its view.
 */
package cn.com.selnorix.home.presenter

import cn.com.selnorix.data.BaseBean
import cn.com.selnorix.data.enums.EnumLinkSkipState
import cn.com.selnorix.data.msg.PushParam
import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface MainContract {
    interface Model : BaseModel {
        /**
         * The map holds the version-check parameters; the presenter side decides through
         * onlyCheckForce what the check is for.
         */
        fun checkAppVersion(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        /**
         * 查看系统维护
         */
        fun checkMaintain(type: Int, callback: ResponseCallback<*>): Disposable

        fun getServerBaseUrl(callback: ResponseCallback<*>): Disposable

        fun mainEventImgQuery(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        fun popWindow(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        /**
         * This is the only Model call whose map is typed HashMap<String, String> rather than
         * HashMap<String, Any>.
         */
        fun queryMT4AccountState(params: HashMap<String, String>, callback: ResponseCallback<*>): Disposable

        /**
         * It has no Disposable return, unlike its neighbours, so this request cannot be disposed
         * through a returned handle.
         */
        fun queryUserIsProclient(params: HashMap<String, Any>, callback: ResponseCallback<BaseBean>)

        /**
         * It takes the same kind of Int type as checkMaintain rather than a parameter map.
         */
        fun checkMaintenanceV2(type: Int, callback: ResponseCallback<*>): Disposable

        fun updateAccountLogin(params: HashMap<String, Any>, callback: ResponseCallback<BaseBean>): Disposable
        fun updateLastActionTime(params: HashMap<String, Any>, callback: ResponseCallback<BaseBean>): Disposable

        fun updateStAccountLogin(params: HashMap<String, Any>, callback: ResponseCallback<BaseBean>): Disposable

        fun promoTab(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        //--------------------------------推送行为接口.start-----------------------

        /**
         * 推送点击接口
         */
        fun notificationMarketingClickCntUpdate(body: RequestBody?,callback: ResponseCallback<BaseBean>): Disposable
        //--------------------------------推送行为接口.end-----------------------

        fun tradeSeason(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        /**
         * Takes a nullable eventId directly instead of a parameter map.
         */
        fun isShowSt(eventId: String?, callback: ResponseCallback<*>): Disposable

        /**
         * 查询是否需要上传地址证明
         */
        fun needUploadAddressProof(
            params: HashMap<String, Any>,
            callback: ResponseCallback<BaseBean>
        ): Disposable

        fun addressproofWithrawNeedUploadIdPoaProof(
            params: HashMap<String, Any>,
            callback: ResponseCallback<*>
        ): Disposable

        fun checkDepositStatus(
            params: HashMap<String, Any>,
            callback: ResponseCallback<BaseBean>
        ): Disposable


        /**
         * 查询是否开启数据收集
         */
        fun userCollectDataSwitch(eventId: String, callback: ResponseCallback<*>): Disposable

        /**
         * 用户活动是否存在变化接口
         */
        fun userActionHasChanges(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        /**
         * 查询是否需要h5出金
         */
        fun isH5Withdraw(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable

        /**
         * Uses a typed BaseBean callback, while requestInAppInfo below takes a wildcard callback.
         */
        fun recordAdd(params: HashMap<String, Any>, callback: ResponseCallback<BaseBean>): Disposable

        fun requestInAppInfo(params: HashMap<String, Any>, callback: ResponseCallback<*>): Disposable
    }

    abstract class Presenter : BasePresenter() {

        abstract fun queryUserIsProclient()

        /**
         * Overloaded with the EnumLinkSkipState version below; Kotlin picks the overload by
         * argument type, so an Int and an enum value reach different implementations.
         */
        abstract fun queryMT4AccountState(viewType: Int)

        abstract fun queryMT4AccountState(state: EnumLinkSkipState)

        abstract fun popWindow()

        abstract fun mainEventImgQuery()

        abstract fun checkMaintenance()

        /**
         * onlyCheckForce is passed by the caller; the Model's checkAppVersion takes only a map, so
         * the flag must be turned into parameters or handled in the presenter.
         */
        abstract fun checkAppVersion(onlyCheckForce: Boolean)

        abstract fun checkMaintain(type: Int)

        abstract fun updateAccountLogin()

        abstract fun updateLastActionTime()

        abstract fun updateAccountLoginTime()

        abstract fun initNotifition()

        abstract fun promoTab()

        //--------------------------------推送行为接口.start-----------------------

        /**
         * 推送点击接口
         */
        abstract fun notificationMarketingClickCntUpdate(dataBean: PushParam?)

        //--------------------------------推送行为接口.end-----------------------

        abstract fun tradeSeason()

        abstract fun isShowSt()

        /**
         * 查询是否需要上传地址证明
         */
        abstract fun needUploadAddressProof()

        abstract fun checkDepositStatus()

        /**
         * Requires a non-null eventId, while inAppDismissReport below accepts null.
         */
        abstract fun eventsAddClicksCount(eventId: String)

        /**
         * inapp关闭上报
         */
        abstract fun inAppDismissReport(eventId: String?)

        /**
         * 查询是否开启数据收集
         */
        abstract fun userCollectDataSwitch()

        /**
         * 查询用户活动是否有变化
         */
        abstract fun userActionHasChanges()

        abstract fun requestInAppInfo()
    }
}
