package unnamed

import cn.com.torrovo.data.account.KycVerifyLevelObj
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.enums.EnumLinkSkipState
import cn.com.torrovo.data.enums.EnumLoginStatus
import io.reactivex.disposables.Disposable
import okhttp3.RequestBody

/** The handle of a running request: disposing it cancels the request. */
typealias RequestHandle = Disposable

/** The trade home page: the account header, the KYC level, the virtual and MT4 accounts. */
interface HomepageContract {

    interface Model : BaseModel {
        fun accountOpeningGuide(baseObserver: BaseObserver<*>): RequestHandle
        fun checkMaintenanceV2(imgType: Int, baseObserver: BaseObserver<*>): RequestHandle
        fun imgCloseApi(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): RequestHandle
        fun queryFirstAccountAuditStatus(baseObserver: BaseObserver<*>): RequestHandle
        fun queryVirtualAccount(baseObserver: BaseObserver<*>): RequestHandle
        fun userQueryUserLevel(map: HashMap<String, Any?>, baseObserver: BaseObserver<*>): RequestHandle
        fun queryMT4AccountState(body: RequestBody?, baseObserver: BaseObserver<*>): RequestHandle
        fun fundCheckDepositStatusApi(body: RequestBody?, baseObserver: BaseObserver<*>): RequestHandle
        fun bffUserFinancialProfileQueryApi(body: RequestBody?, baseObserver: BaseObserver<*>): RequestHandle
    }

    interface View : LoadingView {
        fun refreshView()
        fun setUserLevel(kycInfo: KycVerifyLevelObj?)
        fun showNoVirtualAccount()
        fun showVirtualAccount(show: Boolean)
        fun showMT4AccountState(linkSkipState: EnumLinkSkipState, mt4AccountTypeObj: MT4AccountTypeObj?)
    }

    abstract class Presenter : BasePresenter<View, Model>() {
        abstract fun accountOpeningGuide()
        abstract fun bffUserFinancialProfileQueryApi(loginStatus: EnumLoginStatus)
        abstract fun fundCheckDepositStatusApi()
        abstract fun queryFirstAccountAuditStatus()
        abstract fun queryMT4AccountState(linkSkipState: EnumLinkSkipState)
        abstract fun queryVirtualAccount(isSilent: Boolean)
        abstract fun userQueryUserLevel()
    }
}

/** The earlier trade home page, on the same requests. */
interface HomepageContractOld {

    interface View : LoadingView {
        fun showNoVirtualAccount()
        fun showVirtualAccountState(show: Boolean)
        fun showMT4Account(skipState: EnumLinkSkipState, mt4AccountTypeObj: MT4AccountTypeObj?)
        fun updateView()
        fun showUserLevel(kycInfo: KycVerifyLevelObj?)
    }

    abstract class Presenter : BasePresenter<View, HomepageContract.Model>() {
        abstract fun accountOpeningGuide()
        abstract fun imgCloseApi(idList: String)
        abstract fun queryFirstAccountAuditStatus()
        abstract fun queryMT4AccountState(skipState: EnumLinkSkipState)
        abstract fun queryVirtualAccount(silent: Boolean)
        abstract fun userQueryUserLevel()
    }
}

/** The copy-trading home page: recommended strategies, deposit state, the KYC level. */
interface StHomepageContract {

    interface Model : BaseModel {
        fun strategyDiscoverListAllApi(accountId: String, mObserver: BaseObserver<*>): Disposable
        fun fundCheckDepositStatusApi(body: RequestBody?, mObserver: BaseObserver<*>): Disposable
        fun bffUserFinancialProfileQueryApi(body: RequestBody?, mObserver: BaseObserver<*>): Disposable
        fun userQueryUserLevel(map: HashMap<String, Any>, mObserver: BaseObserver<*>): Disposable
        fun imgCloseApi(map: HashMap<String, Any>, mObserver: BaseObserver<*>): Disposable
    }

    interface View : LoadingView {
        fun showUserLevel(kycInfo: KycVerifyLevelObj?)
        fun updateView()
    }

    abstract class Presenter : BasePresenter<View, Model>() {
        abstract fun bffUserFinancialProfileQueryApi()
        abstract fun fundCheckDepositStatusApi()
        abstract fun userQueryUserLevel()
    }
}

/** The view and page of the deal-item (symbol ranking) tabs of the trade home page. */
interface HomepageView : LoadingView

typealias HomepageActy = cn.com.torrovo.trade.presenter.DealItemContract.Model
