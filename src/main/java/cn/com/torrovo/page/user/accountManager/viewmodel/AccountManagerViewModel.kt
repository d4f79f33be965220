/*
 * Loads the user's trading accounts and splits them into demo, live and copy-trading lists that
 * the page reads directly. It also runs the account actions the page offers: nicknames, equity
 * details, leverage ranges, ECN upgrade, demo sync and switching the logged-in account. Each call
 * goes through requestNetWithLoading and reports back mostly through sendEvent with a string tag,
 * so the page must handle those tags; only the opening guide and the first-load flag use LiveData.
 * A successful account-list load chains the opening-guide request. Both login paths write the
 * chosen account into UserSession through saveAccount, then send the restart event.
 */
package cn.com.torrovo.page.user.accountManager.viewmodel

import androidx.lifecycle.MutableLiveData
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.common.storage.SpManager
import cn.com.torrovo.data.account.AccountOpeningGuideObj
import cn.com.torrovo.data.account.AccountTradeBean
import cn.com.torrovo.util.GsonUtil
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.ApiClient
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.UserSession
import unnamed.requestNetWithLoading

/**
 * 账户管理：模拟、真实、跟单账户列表，改昵称，切换账户（交易账户登录）等
 */
class AccountManagerViewModel : BaseViewModel() {

    var currentAccountDealType: String? = null
    var needLoginUrl: String? = null

    // 是否已完成适当性评估
    var isAppraisal = false

    // 首次加载完成后为 true，之后的刷新用弹窗 loading
    var isInitialized = false

    // 当前登录的账户，列表中排在最前
    var currentAccountCd: String? = UserSession.getAccountNo()

    /**
     * After each successful load, demoListData and liveListData together hold exactly the rows of
     * listTradingAccount, split on state "3". All these lists are cleared and refilled in place,
     * so anything holding these list references sees the new rows.
     */
    val demoListData = mutableListOf<AccountTradeBean>()
    val liveListData = mutableListOf<AccountTradeBean>()
    val copyTradingListData = mutableListOf<AccountTradeBean>()
    val listTradingAccount = mutableListOf<AccountTradeBean>()
    /**
     * Filled only by queryDemoAccountListApi and kept apart from demoListData; it is replaced only
     * on a successful response.
     */
    val switchDemoAccountList = mutableListOf<AccountTradeBean>()

    /**
     * Set only when the guide request succeeds; a failed request leaves the previous value.
     */
    val openingGuideLiveData = MutableLiveData<AccountOpeningGuideObj?>()
    /**
     * True while the account-list request runs, false once it ends on any path.
     */
    val firstLoadingNotify = MutableLiveData<Boolean>()

    /**
     * 账户列表：state "3" 为模拟账户，其余为真实账户；跟单账户单独一组。
     * 失败时发送重试事件（true 显示重试页）。
     */
    fun queryAccountListApi() {
        // Raised before the request so the page can show its first-load state; the success and
        // error paths both lower it again.
        firstLoadingNotify.value = true
        // On success the raw data goes to SpManager before currentAccountCd is re-read from
        // UserSession. isAppraisal is OR-ed, so once true it stays true even if a later response
        // omits it. Null data or a null list yields empty lists. The retry flag false and the full
        // data go to the page, then the opening guide is fetched.
        requestNetWithLoading(api = {
            fetchNoArgsWithTrade()
        }, success = {
            firstLoadingNotify.value = false
            if (!it.isSuccess) {
                // On a failed response the lists keep their earlier rows, and the retry event with
                // true asks the page for its retry view.
                ToastUtils.showToast(it.message())
                sendEvent(DataEvent("event_tag_account_list_retry", true))
                return@requestNetWithLoading
            }
            isInitialized = true
            val data = it.data
            SpManager.setAccountItem(data)
            currentAccountCd = UserSession.getAccountNo()
            isAppraisal = isAppraisal || data?.appraisal == true
            val accounts = data?.listTradingAccount.orEmpty()
            listTradingAccount.clear()
            listTradingAccount.addAll(accounts)
            demoListData.clear()
            demoListData.addAll(accounts.filter { bean -> bean.state == "3" })
            liveListData.clear()
            liveListData.addAll(accounts.filter { bean -> bean.state != "3" })
            copyTradingListData.clear()
            copyTradingListData.addAll(data?.listStAccount.orEmpty())
            sendEvent(DataEvent("event_tag_account_list_retry", false))
            sendEvent(DataEvent("event_tag_account_list_set_first_data", data))
            queryOpeningGuideApi()
        }, error = {
            firstLoadingNotify.value = false
            sendEvent(DataEvent("event_tag_account_list_retry", true))
        })
    }

    /**
     * Runs only after a successful account-list load, and a failure here is silent.
     */
    private fun queryOpeningGuideApi() {
        requestNetWithLoading(api = {
            ApiClient.hgwApi().getAccountOpeningGuide()
        }, success = {
            if (it.isSuccess) {
                openingGuideLiveData.value = it.data
            }
        })
    }

    /**
     * 可切换的模拟账户；showPopup 为 true 时拉取完成后弹出选择框
     */
    fun queryDemoAccountListApi(showPopup: Boolean) {
        // showLoading follows showPopup, so a background refresh shows no loader and no error
        // toast. Only a popup request sends the popup event, once the list has been replaced.
        requestNetWithLoading(api = {
            fetchOther()
        }, success = {
            if (!it.isSuccess) {
                if (showPopup) ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            switchDemoAccountList.clear()
            switchDemoAccountList.addAll(it.data.orEmpty())
            if (showPopup) {
                sendEvent(DataEvent("event_tag_switch_demo_list_popup"))
            }
        }, showLoading = showPopup)
    }

    /**
     * 无限杠杆账户的杠杆区间
     */
    fun getULLevelRangesApi(accountCd: String) {
        // Sends {"accountId": accountCd} as JSON; the ranges in the response go to the page
        // unchanged in the event.
        requestNetWithLoading(api = {
            val json = JsonObject()
            json.addProperty("accountId", accountCd)
            postRequestBody(json.toString().toRequestBody("application/json".toMediaTypeOrNull()))
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            sendEvent(DataEvent("event_tag_show_ul_unlimited_leverage_range", it.data))
        }, showLoading = true)
    }

    /**
     * 修改真实/模拟账户昵称；type 1 为模拟列表，2 为真实列表
     */
    fun modifyNickNameApi(bean: AccountTradeBean, nickName: String, type: Int, position: Int) {
        modifyNickName(bean, nickName, type, position)
    }

    /**
     * 修改跟单账户昵称
     */
    fun modifyStNickNameApi(bean: AccountTradeBean, nickName: String, position: Int) {
        modifyNickName(bean, nickName, 3, position)
    }

    private fun modifyNickName(bean: AccountTradeBean, nickName: String, type: Int, position: Int) {
        // The keyboard-hide event goes out before the result check, so the input closes on failure
        // too. Only on success is bean.nickName changed in place and one row refreshed at
        // position. Type 1 refreshes demo and 2 live; any other value, such as 3 from
        // modifyStNickNameApi, refreshes copy-trading.
        requestNetWithLoading(api = {
            postJsonMapRequest(
                hashMapOf(
                    "token" to UserSession.getToken(),
                    "accountId" to bean.acountCd,
                    "nickName" to nickName,
                    "type" to type
                )
            )
        }, success = {
            sendEvent(DataEvent("event_tag_hide_soft_input"))
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            bean.nickName = nickName
            val tag = when (type) {
                1 -> "event_tag_refresh_demo_adapter_by_position"
                2 -> "event_tag_refresh_live_adapter_by_position"
                else -> "event_tag_refresh_copy_trading_adapter_by_position"
            }
            sendEvent(DataEvent(tag, position))
        }, showLoading = true)
    }

    /**
     * 跟单账户引导图，保存后通知页面重新加载
     */
    fun getCopyTradingDefaultImgApi() {
        // The stored URL is "" via orEmpty when data or obj is null; the refresh event follows
        // only a successful response.
        requestNetWithLoading(api = {
            fetchWithToken()
        }, success = {
            if (it.isSuccess) {
                SpManager.setAccountManageCopyTradingUrl(it.data?.obj.orEmpty())
                sendEvent(DataEvent("event_tag_refresh_copy_trading_img"))
            }
        })
    }

    /**
     * 展开账户时查询净值；adapterType 1 模拟，2 真实，3 跟单
     */
    fun queryAccountInfo(adapterType: Int, position: Int, bean: AccountTradeBean?) {
        // A null bean sends no request and no event.
        if (bean == null) return
        // On a response, equitySuccess becomes "1" with detailData set, or "0", and
        // showAccountInfo turns true so the row expands either way. adapterType 1, 2 or any other
        // value picks the demo, live or copy-trading row at position. On a network error only
        // equitySuccess becomes "0", showAccountInfo is left as it was, and all adapters refresh.
        requestNetWithLoading(api = {
            queryAccountTrade(bean)
        }, success = {
            if (it.isSuccess) {
                bean.detailData = it.data
                bean.equitySuccess = "1"
            } else {
                bean.equitySuccess = "0"
            }
            bean.showAccountInfo = true
            val tag = when (adapterType) {
                1 -> "event_tag_refresh_demo_adapter_by_position"
                2 -> "event_tag_refresh_live_adapter_by_position"
                else -> "event_tag_refresh_copy_trading_adapter_by_position"
            }
            sendEvent(DataEvent(tag, position))
        }, error = {
            bean.equitySuccess = "0"
            sendEvent(DataEvent("event_tag_refresh_all_adapter"))
        })
    }

    /**
     * 开户类型，结果和是否选择跟单一起交给页面
     */
    fun crmGetMt4AccountApplyTypeApi(isSelectedCopyTrading: Boolean) {
        // The body carries only the session token; the event pairs the response data with
        // isSelectedCopyTrading so the page decides with both.
        requestNetWithLoading(api = {
            val json = JsonObject()
            json.addProperty("token", UserSession.getToken())
            ApiClient.hgwApi().getMt4AccountApplyType(json.toString().toRequestBody("application/json".toMediaTypeOrNull()))
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            sendEvent(DataEvent("event_tag_crm_get_mt4_apply_type", Pair(it.data, isSelectedCopyTrading)))
        }, showLoading = true)
    }

    /**
     * 服务器迁移中（且用户不在白名单）时提示维护信息，否则执行 onPass
     */
    fun serverMigrationListApi(serverId: String, onPass: () -> Unit) {
        // An entry blocks the user when its maintainServerId equals serverId and the user id is
        // not in its comma-separated whiteUserList. For example, list "12,34" with user "34" is
        // not blocked, so onPass runs. A failed response or a network error also runs onPass; only
        // a successful response with a blocking entry shows maintainMsg instead.
        requestNetWithLoading(api = {
            fetchWithoutArgs()
        }, success = {
            val migrating = it.data?.obj.orEmpty().firstOrNull { obj ->
                obj.maintainServerId == serverId &&
                        obj.whiteUserList.orEmpty().split(",").none { id -> id.isNotEmpty() && id == UserSession.getUserId() }
            }
            if (it.isSuccess && migrating != null) {
                ToastUtils.showToast(StringUtils.ifNull(migrating.maintainMsg))
            } else {
                onPass()
            }
        }, error = {
            onPass()
        }, showLoading = true)
    }

    /**
     * 交易账户登录，成功后保存账户并重启首页
     */
    fun tradeAccountLoginApi(bean: AccountTradeBean) {
        // State "3" (demo) logs in as account type "3", any other state as "1". The same value is
        // sent in the body and saved by saveAccount.
        val accountType = if (bean.state == "3") "3" else "1"
        // saveAccount runs before the MT4 token is stored, and the restart event goes last, so the
        // session is complete before the page restarts. A failed response leaves the session
        // untouched.
        requestNetWithLoading(api = {
            tradeRequest(loginBody(bean, accountType), bean)
        }, success = {
            val response = it as? cn.com.torrovo.common.mvvm.network.ApiResponse<*>
            if (response?.isSuccess != true) {
                ToastUtils.showToast(response?.message())
                return@requestNetWithLoading
            }
            val data = response.data as? cn.com.torrovo.data.init.TradeAccountLoginBean.Data
            saveAccount(bean, accountType)
            UserSession.setMt4Token(data?.token)
            sendEvent(DataEvent("event_tag_restart_app"))
        }, showLoading = true)
    }

    /**
     * 跟单账户登录
     */
    fun stAccountLoginApi(bean: AccountTradeBean) {
        // Two calls run in sequence with the same type-"5" body. If uploadAccountTrade fails, its
        // response is the result and the login call never runs; otherwise the login response is
        // the result. The user id and public flag are written during the api block, before success
        // is handled. A failed or throwing public lookup stores false through runCatching.
        requestNetWithLoading(api = {
            uploadAccountTrade(loginBody(bean, "5"), bean).takeUnless { it.isSuccess }
                ?: ApiClient.strategyTradeApi().accountLoginWithAccountApi(loginBody(bean, "5"), bean.accountRegion).also { login ->
                // The copy-trading user (stUserId) of the provider centre, the strategies and the copies.
                if (login.isSuccess) UserSession.setStUserId(login.data?.stUserId)
                // A returning signal provider: the account's figures tell whether it trades publicly.
                if (login.isSuccess) UserSession.setStPublic(runCatching { fetchByString(UserSession.getToken()) }.getOrNull()
                    ?.data()?.firstOrNull { it.accountId == bean.acountCd }?.publicTrade == true)
            }
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            saveAccount(bean, "5")
            sendEvent(DataEvent("event_tag_restart_app"))
        }, showLoading = true)
    }

    /**
     * The login fields are serialized to a string and nested as the value of "data", giving the
     * shape {"data":"{\"login\":…,\"serverId\":…,\"token\":…,\"accountType\":…}"}.
     */
    private fun loginBody(bean: AccountTradeBean, accountType: String): okhttp3.RequestBody {
        val json = JsonObject()
        json.addProperty("login", bean.acountCd)
        json.addProperty("serverId", bean.accountServer)
        json.addProperty("token", UserSession.getToken())
        json.addProperty("accountType", accountType)
        val params = JsonObject()
        params.addProperty("data", json.toString())
        return params.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * acountCd is saved as both account number and account id, and accountServer as both server id
     * and account server. currentAccountCd is updated to match the session.
     */
    private fun saveAccount(bean: AccountTradeBean, accountType: String) {
        UserSession.setAccountNo(bean.acountCd)
        UserSession.setAccountId(bean.acountCd)
        UserSession.setServerId(bean.accountServer)
        UserSession.setAccountServer(bean.accountServer)
        UserSession.setAccountType(accountType)
        UserSession.setAccountDealType(bean.accountDealType)
        currentAccountCd = bean.acountCd
    }

    /**
     * 升级账户组（ECN），结果带回点击的位置
     */
    fun accountUpgradeGroupApi(position: Int, mt4Account: String) {
        // Only the success event carries position; a failed response and a network error both send
        // the failed event with no data.
        requestNetWithLoading(api = {
            postMt4AccountRequest(mt4Account)
        }, success = {
            if (it.isSuccess) {
                sendEvent(DataEvent("event_tag_upgrade_ecn_success", position))
            } else {
                sendEvent(DataEvent("event_tag_upgrade_ecn_failed"))
            }
        }, error = {
            sendEvent(DataEvent("event_tag_upgrade_ecn_failed"))
        }, showLoading = true)
    }

    /**
     * 同步所选模拟账户，成功后按普通切换流程处理
     */
    fun synchroDemoApi(bean: AccountTradeBean) {
        // The qualified name calls the package-level queryAccountInfo(bean), not this class's
        // three-parameter member. The success event hands the bean back so the page can continue
        // the switch.
        requestNetWithLoading(api = {
            cn.com.torrovo.page.user.accountManager.viewmodel.queryAccountInfo(bean)
        }, success = {
            if (!it.isSuccess) {
                ToastUtils.showToast(it.message())
                return@requestNetWithLoading
            }
            sendEvent(DataEvent("event_tag_synchro_demo_success", bean))
        }, showLoading = true)
    }
}
