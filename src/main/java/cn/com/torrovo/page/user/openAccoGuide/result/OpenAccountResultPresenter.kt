/*
 * Drives the result page in a fixed order. getAuditStatus maps the review answer to an
 * EnumAccountType and notifies the view, then fetches the coupon, so the coupon request follows
 * only a status answer with code "200". The button and permission texts are derived from
 * accountType and stepNum, which stay NO_PASS and empty until set. Subscriptions are added to
 * mRxManager, and results reach the page through mView callbacks.
 */
package cn.com.torrovo.page.user.openAccoGuide.result

import cn.com.torrovo.R
import cn.com.torrovo.data.account.AuditStatusData
import cn.com.torrovo.data.account.EventsTicketData
import cn.com.torrovo.data.enums.EnumAccountType
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import unnamed.BaseObserver
import unnamed.BasePresenter
import unnamed.OpenAccountResultView
import unnamed.SensorsTracker
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * The result page of an account opening level: what the account may do after its review, the
 * texts of the next steps, and the newcomer coupon with its banners.
 */
class OpenAccountResultPresenter : BasePresenter<OpenAccountResultView, OpenAccountResultModel>() {

    // 完成的开户步骤："1" Lv1，"3" Lv3，"-1" 不显示
    private var stepNum = ""

    /**
     * Stays NO_PASS when the status answer has a code other than "200", so the getters then return
     * the under-review texts.
     */
    private var accountType = EnumAccountType.NO_PASS

    private var ticketData: EventsTicketData.Obj? = null

    fun setStepNum(step: String) {
        stepNum = step
    }

    fun getStepNum(): String = stepNum

    fun getAccountType(): EnumAccountType = accountType

    fun getTicketData(): EventsTicketData.Obj? = ticketData

    /**
     * The review result: an approved account with a trading account may trade, an approved one
     * without may only view and deposit, anything else has not passed yet.
     */
    fun getAuditStatus() {
        mModel?.getAuditStatus(object : BaseObserver<AuditStatusData>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: AuditStatusData) {
                if (t.code != "200") {
                    ToastUtils.showToast(t.msg)
                    return
                }
                val status = t.data
                // The first match wins. Status "1" with tradeAccount 1 gives TRADE; status "1"
                // with any other tradeAccount gives ONLY_READ; any other status or null data gives
                // NO_PASS.
                accountType = when {
                    status?.accountAuditStatus == "1" && status.tradeAccount == 1 -> EnumAccountType.TRADE
                    status?.accountAuditStatus == "1" -> EnumAccountType.ONLY_READ
                    else -> EnumAccountType.NO_PASS
                }
                mView?.showAccountStatus()
                // Chained here, so no coupon is requested after a rejected status answer.
                getTicket()
            }
        })
    }

    private fun getTicket() {
        val map = HashMap<String, Any?>()
        if (UserSession.isLoggedIn()) {
            map["userId"] = UserSession.getUserId()
        }
        mModel?.getTicket(map, object : BaseObserver<EventsTicketData>() {
            override fun onHandleSubscribe(d: Disposable) {
                mRxManager.add(d)
            }

            override fun onHandleSuccess(t: EventsTicketData) {
                if (t.resultCode != "V00000") return
                // A null obj returns early and leaves any earlier ticketData in place. Banners
                // show only when the coupon data carries adsense contents.
                ticketData = t.data?.obj ?: return
                mView?.showTicket()
                if (!ticketData?.adsenseContents.isNullOrEmpty()) {
                    mView?.showBanner()
                }
            }
        })
    }

    // 下一步按钮：可入金的账户去入金，未通过的先用模拟账户
    fun getNextStr(): String = context.getString(
        if (accountType == EnumAccountType.NO_PASS) R.string.use_demo_account else R.string.deposit_preparation
    )

    // 继续认证的链接：Lv3 完成后不再显示
    fun getLinkStr(): String =
        if (stepNum == "3") "" else context.getString(R.string.complete_id_verification)

    /**
     * The when has no else branch, so the compiler requires these three cases to cover every
     * EnumAccountType value; the same holds for getPermissionContent.
     */
    fun getPermissionTitle(): String = context.getString(
        when (accountType) {
            EnumAccountType.TRADE -> R.string.congratulations
            EnumAccountType.ONLY_READ -> R.string.account_opening_application_submitted
            EnumAccountType.NO_PASS -> R.string.under_review
        }
    )

    fun getPermissionContent(): String = context.getString(
        when (accountType) {
            EnumAccountType.TRADE -> R.string.permission_hint_open_account_withdrawal
            EnumAccountType.ONLY_READ -> R.string.permission_hint_open_account_trade
            EnumAccountType.NO_PASS -> R.string.permission_hint_open_account_deposit_or_trading_account
        }
    )

    /**
     * buttonType: 100 deposit preparation, 101 complete ID verification, 102 use demo account.
     */
    fun sensorsTrackClick(buttonType: Int) {
        val jsonObject = JSONObject()
        // stepNum is sent as set, so an unset step is tracked as an empty string.
        jsonObject.put("open_account_step", stepNum)
        jsonObject.put("button_type", buttonType)
        SensorsTracker.track("OpenAccountResult_Click", jsonObject)
    }
}
