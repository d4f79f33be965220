/*
 * Holds the coupon, account and currency of the coupon withdrawal screen and runs its three
 * requests. The account list sets the account and currency. The conversion quotes the coupon in
 * that currency, and the withdrawal sends the coupon to that account. The last two read
 * currentAccount, currentCurrency and currentCoupon at call time, so they use whatever the list or
 * the screen set last. A refused response shows the server message as a toast and sends no event.
 */
package cn.com.torrovo.page.coupon.couponUse

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.depositcoupon.DepositCouponDetail
import unnamed.ApiClient
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 优惠券详情（提取到交易账户）的ViewModel。Results reach the screen as DataEvents:
 * EVENT_ACCOUNT_LIST (the accounts), EVENT_COUPON_MONEY (the amount in the chosen currency) and
 * EVENT_COUPON_FINISH (the coupon was withdrawn).
 */
class CouponDetailsViewModel : BaseViewModel() {

    /**
     * Set by the screen. While it is null, both coupon ids are sent as empty strings.
     */
    var currentCoupon: DepositCouponDetail? = null

    /**
     * Session values at construction. The account list then replaces them with the preselected
     * account's values, and the currency only when that account has one.
     */
    var currentCurrency: String = UserSession.getCurrency()
    var currentAccount: String? = UserSession.getAccountNo()
    var currentAccountName: String? = null

    /**
     * 获取可提取优惠券的账户列表。The logged-in account is preselected when the list holds it,
     * otherwise the first account.
     */
    fun crmMemberMt4AccountIdList() {
        // An empty list leaves the current account, name and currency untouched but still sends
        // EVENT_ACCOUNT_LIST with that empty list.
        requestNetWithLoading(
            api = { ApiClient.hgwApi().getAppCouponTransferAccounts() },
            success = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoading
                }
                val list = response.data()?.list.orEmpty()
                val selected = list.firstOrNull { it.code == currentAccount } ?: list.firstOrNull()
                if (selected != null) {
                    // Example: with session account 1001, the list [1002, 1001] keeps 1001. The
                    // list [1002, 1003] picks 1002, and 1002's currency replaces the session one.
                    currentAccount = selected.code
                    currentAccountName = selected.name
                    currentCurrency = selected.currency ?: currentCurrency
                }
                sendEvent(DataEvent("EVENT_ACCOUNT_LIST", list))
            },
            showLoading = true
        )
    }

    /**
     * 优惠券金额换算成所选账户的币种
     */
    fun currencyTransform() {
        val params = HashMap<String, Any>()
        params["userToken"] = UserSession.getToken()
        params["mt4AccountId"] = currentAccount.orEmpty()
        params["currency"] = currentCurrency
        params["couponId"] = currentCoupon?.couponId.orEmpty()
        params["userCouponId"] = currentCoupon?.userCouponId.orEmpty()
        // The event carries an empty string when the response has no obj or no money.
        requestNetWithLoading(
            api = { ApiClient.networkApi().transformCurrency(params) },
            success = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoading
                }
                sendEvent(DataEvent("EVENT_COUPON_MONEY", response.data()?.obj?.money.orEmpty()))
            }
        )
    }

    /**
     * 提取优惠券到所选账户
     */
    fun inviteWithdraw() {
        val params = HashMap<String, Any>()
        params["userToken"] = UserSession.getToken()
        params["mt4AccountId"] = currentAccount.orEmpty()
        params["currency"] = currentCurrency
        params["couponId"] = currentCoupon?.couponId.orEmpty()
        params["userCouponId"] = currentCoupon?.userCouponId.orEmpty()
        // Same keys as the conversion request, plus couponType.
        params["couponType"] = currentCoupon?.couponType.orEmpty()
        requestNetWithLoading(
            api = { ApiClient.networkApi().withdrawInvite(params) },
            success = { response ->
                if (!response.isSuccess()) {
                    ToastUtils.showToast(response.message())
                    return@requestNetWithLoading
                }
                sendEvent(DataEvent("EVENT_COUPON_FINISH"))
            },
            showLoading = true
        )
    }

    /**
     * Forwards only the event name, with no properties.
     */
    fun sensorsTrack(eventName: String) {
        SensorsTracker.track(eventName)
    }
}
