/*
 * Declares the account manager's model and presenter. Each model method takes request data plus a
 * ResponseCallback and returns a Disposable, so the caller can track or cancel the request.
 * Results come back through the callback, not the return value. The presenter methods take no
 * callbacks, only screen-level arguments such as positions, beans, server ids or flags.
 */
package cn.com.selnorix.page.user.accountManager

import cn.com.selnorix.data.account.AccountListFirstObj
import cn.com.selnorix.data.account.AccountTradeBean
import okhttp3.RequestBody
import unnamed.BaseModel
import unnamed.BasePresenter
import unnamed.Disposable
import unnamed.ResponseCallback

interface AccountManagerContract {

    interface Model : BaseModel {
        fun getAccountFirst(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        /**
         * Takes only the user token rather than a parameter map, as stAccountAccMargin does.
         */
        fun queryAccountEquitList(userToken: String, callBack: ResponseCallback): Disposable
        fun queryDemoAccountList(map: HashMap<String, Any>, responseCallback: ResponseCallback): Disposable
        fun queryDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun addDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun addAndDemoAccount(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        /**
         * Like the nickname and reset requests, this takes a String-only map, so numeric values
         * must be passed as text.
         */
        fun queryMT4AccountType(map: HashMap<String, String>, callBack: ResponseCallback): Disposable
        fun queryAccountInfo(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        /**
         * Login requests take a prebuilt RequestBody instead of a map, so the caller decides the
         * body's content and encoding.
         */
        fun tradeAccountLogin(body: RequestBody, callBack: ResponseCallback): Disposable
        fun modifyNickName(map: HashMap<String, String>, callBack: ResponseCallback): Disposable
        fun modifyStNickName(map: HashMap<String, String>, callBack: ResponseCallback): Disposable
        fun stAccountLogin(body: RequestBody, callBack: ResponseCallback): Disposable
        fun accountUpgradeGroup(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun resetDemoAccount(map: HashMap<String, String>, callBack: ResponseCallback): Disposable
        fun accountOpeningGuide(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun synDemo(map: HashMap<String, Any>, callBack: ResponseCallback): Disposable
        fun stAccountAccMargin(userToken: String, callBack: ResponseCallback): Disposable
        fun getCopyTradingDefaultImg(imgurl: String, responseCallback: ResponseCallback): Disposable
    }

    abstract class Presenter : BasePresenter() {
        abstract fun getAccountFirst()
        /**
         * Overrides inherit this default of false, because Kotlin forbids redeclaring defaults in
         * an override; queryMT4AccountType follows the same rule.
         */
        abstract fun queryStAccountType(isSelectedCopyTrading: Boolean = false)
        abstract fun queryAccountEquitList()
        abstract fun queryDemoAccountList(openPop: Boolean)
        abstract fun queryDemoAccount()
        abstract fun addDemoAccount()
        abstract fun queryMT4AccountType(isSelectedCopyTrading: Boolean = false)
        /**
         * bean is nullable here, whereas modifyNickName, synDemo and the select methods require a
         * non-null AccountTradeBean.
         */
        abstract fun queryAccountInfo(adapterType: Int, position:Int, bean: AccountTradeBean?)
        abstract fun modifyNickName(data: AccountTradeBean, newNick: String?, adapterType: Int, position:Int)
        abstract fun modifyStNickName(data: AccountTradeBean, newNick: String?, position:Int)
        abstract fun stAccountLogin(stServerId: String)
        abstract fun accountUpgradeGroup(clickPos: Int, mt4Account: String?)
        abstract fun resetDemoAccount(accountCd: String)
        abstract fun accountOpeningGuide()
        abstract fun synDemo(data: AccountTradeBean)
        abstract fun selectSocialTradingAccount(data: AccountTradeBean)
        abstract fun selectCommonAccount(data: AccountTradeBean)
        /**
         * Takes a nullable AccountListFirstObj, so implementations must handle a missing
         * first-account result.
         */
        abstract fun dealFirstAccountData(data: AccountListFirstObj?)
        abstract fun getStAccountInfo(stServerId: String, stToken: String)
        abstract fun addAndDemoAccount()
        abstract fun getCopyTradingDefaultImg()
    }
}
