/*
 * Keeps a three-level selection: platform, then account type, then currency. Each lower list is
 * rebuilt from the item chosen above it, and the page is told through DataEvent tags.
 * getPlatFormAccountTypeCurrencyApi only fills platFormDataList and resets the indexes;
 * initAccountTypeData then fills the type list and calls initAccountCurrencyData for the
 * currencies. Submission is a chain: checkNdbPromoApi reports the promo status, exitNdbPromoApi
 * leaves the promo and runs sameNameAccountQueryApi, and that query opens at once, rejects, or
 * asks for confirmation before openSameAccount. Subclasses can change what follows a successful
 * opening through openSameAccountOnSuccess.
 */
package cn.com.torrovo.page.user.openAccoGuide.same

import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.Currency
import cn.com.torrovo.data.account.PlatFormAccountDataOld
import cn.com.torrovo.data.account.PlatFormAccountType
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 开同名账户：平台 / 账户类型 / 币种的列表与选中下标，NDB 活动检查，同名账户查询与提交
 */
open class OpenSameNameViewModelMain : BaseViewModel() {

    //平台列表
    var platFormDataList = mutableListOf<PlatFormAccountDataOld.Obj>()
    /**
     * An index into platFormDataList. Every reader uses getOrNull, so an out-of-range index yields
     * null fields rather than an exception.
     */
    var platFormIndex = 0

    //账户类型列表（当前平台）
    var accountTypeDataList = mutableListOf<PlatFormAccountType>()
    var accountTypeIndex = 0

    //币种列表（当前账户类型）
    var accountCurrencyDataList = mutableListOf<Currency>()
    var accountCurrencyIndex = 0

    // true 只开跟单账户（from = 238）
    var isOnlyCopyTrading = false
    /**
     * When true, the platform load selects mts just as isOnlyCopyTrading does; null or false keep
     * mt5.
     */
    var isSelectedCopyTrading: Boolean? = null
    var fromWallet = false
    /**
     * Compared with each type's accountTypeNum turned into a string; for example, "2" matches
     * accountTypeNum 2.
     */
    var defaultSelectAccountTypeNum: String? = null

    // 是否同时开通钱包
    var withWallet = false

    // 备注
    var notes = ""

    /**
     * 平台 / 账户类型 / 币种。只开跟单时选中 mts 平台，否则默认 mt5（没有则第一个）。
     */
    fun getPlatFormAccountTypeCurrencyApi() {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getAccountTypesApp(hashMapOf())
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            platFormDataList.clear()
            platFormDataList.addAll(it.data?.accountTypeGroups.orEmpty())
            val defaultName = if (isOnlyCopyTrading || isSelectedCopyTrading == true) "mts" else "mt5"
            platFormIndex = platFormDataList.indexOfFirst { item -> defaultName.equals(item.platFormName, true) }
                .coerceAtLeast(0)
            accountTypeIndex = 0
            accountCurrencyIndex = 0
            sendEvent(DataEvent("event_tag_open_same_name_update_platform"))
        }, showLoading = true)
    }

    /**
     * 当前平台的账户类型；有 defaultSelectAccountTypeNum 时选中该类型
     */
    fun initAccountTypeData() {
        accountTypeDataList.clear()
        accountTypeDataList.addAll(
            platFormDataList.getOrNull(platFormIndex)?.listPlatFormAccountType.orEmpty().filterNotNull()
        )
        val defaultIndex = accountTypeDataList.indexOfFirst { item ->
            item.accountTypeNum?.toString() == defaultSelectAccountTypeNum
        }
        // A matching default type overrides the previous index each time this runs. Otherwise the
        // earlier index is kept if still in range. Example: types numbered 1, 2, 3 with default
        // "3" give index 2.
        if (defaultIndex >= 0) accountTypeIndex = defaultIndex
        // An empty list has no indices, so the index falls back to 0 there too; readers use
        // getOrNull.
        if (accountTypeIndex !in accountTypeDataList.indices) accountTypeIndex = 0
        sendEvent(DataEvent("event_tag_open_same_name_update_account"))
        // Currencies are rebuilt after every type rebuild so they follow the current type.
        initAccountCurrencyData()
    }

    /**
     * 当前账户类型的币种，选中第一个
     */
    fun initAccountCurrencyData() {
        accountCurrencyDataList.clear()
        accountCurrencyDataList.addAll(
            accountTypeDataList.getOrNull(accountTypeIndex)?.listCurrency.orEmpty()
        )
        // The currency choice is not kept across type changes; it resets to the first.
        accountCurrencyIndex = 0
        sendEvent(DataEvent("event_tag_open_same_name_update_currency"))
    }

    /**
     * 是否可同时开通钱包
     */
    fun accountOpenAccountValidateApi() {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getOpenWalletValidate()
        }, success = {
            if (it.isSuccess) {
                // True only when the server returns true. A failed answer leaves the previous
                // value and sends no event.
                withWallet = it.data?.value == true
                sendEvent(DataEvent("event_tag_open_same_name_show_wallet"))
            }
        })
    }

    /**
     * 是否参加了 NDB 活动，结果（1 为参加）交给页面
     */
    fun checkNdbPromoApi() {
        // Both a failed answer and a request error send the error tag. On success, the status,
        // possibly null, goes to the page.
        requestNetWithLoading(api = {
            ApiClient.networkApi().isParticipatingNdb(hashMapOf("token" to UserSession.getToken()))
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                sendEvent(DataEvent("event_tag_open_same_name_error"))
                return@requestNetWithLoading
            }
            sendEvent(DataEvent("event_tag_open_same_name_ndb_promo_status", it.data?.status))
        }, error = {
            sendEvent(DataEvent("event_tag_open_same_name_error"))
        }, showLoading = true)
    }

    /**
     * 退出 NDB 活动后继续同名账户查询
     */
    fun exitNdbPromoApi() {
        // Only success resumes the flow. A failed answer shows the message and sends no event, and
        // there is no error callback here.
        requestNetWithLoading(api = {
            ApiClient.networkApi().exitNewCreditActivity(hashMapOf("token" to UserSession.getToken()))
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            sameNameAccountQueryApi()
        }, showLoading = true)
    }

    /**
     * Reads the three current selections through getOrNull, so an empty list or a stale index
     * yields null, which is passed to StringUtils.ifNull.
     */
    private fun selectionParams(): HashMap<String, Any?> {
        val params = HashMap<String, Any?>()
        params["tradingPlatform"] = StringUtils.ifNull(platFormDataList.getOrNull(platFormIndex)?.platFormName)
        params["accountType"] = StringUtils.ifNull(accountTypeDataList.getOrNull(accountTypeIndex)?.accountTypeNum?.toString())
        params["currency"] = StringUtils.ifNull(accountCurrencyDataList.getOrNull(accountCurrencyIndex)?.currencyName)
        return params
    }

    /**
     * 查询同名账户：已有同名账户时请页面确认，有审核中的账户时拒绝，否则直接开户
     */
    fun sameNameAccountQueryApi() {
        val params = selectionParams()
        // Only the query marks the request as a live account; openSameAccount sends token, notes
        // and withWallet instead.
        params["isLiveAccount"] = true
        // The answer is read in order. An active account id asks the page to confirm with that id.
        // Without one, an account under review is rejected. Otherwise, the application is
        // submitted at once.
        requestNetWithLoading(api = {
            ApiClient.networkApi().sameNameAccountQuery(
                GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                sendEvent(DataEvent("event_tag_open_same_name_error"))
                return@requestNetWithLoading
            }
            if (it.data?.activeAccountId.isNullOrEmpty()) {
                if (it.data?.existUnderReviewAccount == true) {
                    sendEvent(DataEvent("event_tag_open_same_name_query_repeat_reject"))
                } else {
                    openSameAccount()
                }
            } else {
                sendEvent(DataEvent("event_tag_open_same_name_query_repeat_confirm", it.data?.activeAccountId))
            }
        }, error = {
            sendEvent(DataEvent("event_tag_open_same_name_error"))
        }, showLoading = true)
    }

    /**
     * 提交同名账户申请
     */
    fun openSameAccount() {
        val params = selectionParams()
        params["token"] = UserSession.getToken()
        params["notes"] = notes
        // Whatever accountOpenAccountValidateApi last set; false if that call never succeeded.
        params["withWallet"] = withWallet
        requestNetWithLoading(api = {
            ApiClient.hgwApi().applyTradeAccount(
                GsonUtil.toJson(params).toRequestBody("application/json".toMediaTypeOrNull())
            )
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                sendEvent(DataEvent("event_tag_open_same_name_error"))
                return@requestNetWithLoading
            }
            openSameAccountOnSuccess()
        }, error = {
            sendEvent(DataEvent("event_tag_open_same_name_error"))
        }, showLoading = true)
    }

    /**
     * A hook for subclasses; the base only tells the page that the opening succeeded.
     */
    open fun openSameAccountOnSuccess() {
        sendEvent(DataEvent("event_tag_open_same_name_success"))
    }
}
