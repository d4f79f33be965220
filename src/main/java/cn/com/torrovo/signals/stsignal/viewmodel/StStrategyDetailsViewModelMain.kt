package cn.com.torrovo.signals.stsignal.viewmodel

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import cn.com.torrovo.R
import cn.com.torrovo.common.base.DataEvent
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.data.account.MT4AccountTypeObj
import cn.com.torrovo.data.strategy.StStrategyFansCountBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.util.GsonUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AnalyticsTracker
import unnamed.ApiClient
import unnamed.NumberFormatUtils
import unnamed.SensorsTracker
import unnamed.StringUtils
import unnamed.ThemeUtils
import unnamed.ToastUtils
import unnamed.UserSession
import androidx.lifecycle.MutableLiveData
import unnamed.requestNetWithLoadingDefaults
import org.greenrobot.eventbus.EventBus
import androidx.core.os.bundleOf

/**
 * @desc: 策略详情入口页
 */
open class StStrategyDetailsViewModelMain : BaseViewModel() {

    var strategyId: String? = null
    var offerCode: String? = null
    var offerId: String? = null
    var pushId: String? = null

    /**
     * Read from the session once, on first use, and then cached for the life of the view model. A
     * later change of user or account is not picked up by the follow and fans-count requests.
     */
    private val stUserId by lazy {
        UserSession.getStUserId()
    }
    private val accountId by lazy {
        UserSession.getAccountId()
    }
    val strategyDetailTopLiveData: MutableLiveData<StrategyBean> = MutableLiveData()
    val accountTypeLiveData: MutableLiveData<MT4AccountTypeObj> = MutableLiveData()
    val strategyFansCountLiveData: MutableLiveData<StStrategyFansCountBean> = MutableLiveData()
    val followStrategyStatusLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val _agentRefreshNextButtonLiveData: MutableLiveData<Int> = MutableLiveData()
    val agentRefreshNextButtonLiveData: LiveData<Int> get() = _agentRefreshNextButtonLiveData

    /**
     * 关注策略接口
     */
    private fun stAddFollowApi(strategyId: String?) {
        // The add and remove requests send the same three fields and differ only in the endpoint.
        val mHashMap = hashMapOf<String, String?>()
        mHashMap["stUserId"] = stUserId
        mHashMap["strategyId"] = strategyId
        mHashMap["accountId"] = accountId
        val requestBody = GsonUtil.toJson(mHashMap)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi().saveWatchedRelation(requestBody)
        }, onSuccess = { response ->
            if (response.isSuccess()) {
                // 调用接口成功
                followStrategyStatusLiveData.setValue(true)
            }

        })

    }

    /**
     * 取消关注接口
     */
    private fun stRemoveFollowApi(strategyId: String?) {
        val mHashMap = hashMapOf<String, String?>()
        mHashMap["stUserId"] = stUserId
        mHashMap["strategyId"] = strategyId
        mHashMap["accountId"] = accountId
        val requestBody = GsonUtil.toJson(mHashMap)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi().removeWatchedRelation(requestBody)
        }, onSuccess = { response ->
            if (response.isSuccess()) {
                // 取消关注策略
                followStrategyStatusLiveData.setValue(false)
            }
        })

    }

    fun appEventsTrackFavouriteClick() {
        //Strategy Trade CopyTrading Favorite Button Click	收藏按钮点击	strategy ID	string	Strategy ID
        val mBundle = Bundle()
        mBundle.putString(
            "Strategy_ID",
            StringUtils.ifNull(strategyId)
        )
        AnalyticsTracker.logEvent("ct_strategy_favourite_btn_click", mBundle)
    }

    fun appEventsTrackCopyClick() {
        //Strategy	CopyTrading	Copy Button	复制按钮点击	strategy ID	string	Strategy ID
        //type of account	string	Type of account
        val mBundle = Bundle()
        mBundle.putString(
            "Strategy_ID",
            StringUtils.ifNull(strategyId)
        )
        mBundle.putString(
            "Type_of_account",
            if (!UserSession.isLoggedIn()) {
                "-"
            } else if (UserSession.isStAccount()) {
                "Copy trading"
            } else if (UserSession.isDemo()) {
                "Demo"
            } else {
                "Live"
            }
        )

        AnalyticsTracker.logEvent("ct_strategy_copy_btn_click", mBundle)
    }

    fun appEventsTrackPageView(stUserId: String?) {
        //CopyTrading Signal Provider Page View	信号提供者页面曝光	STP ID	string	Any Signal providers STP ID
        //Type of account	string	Type of account
        //Position	string	Position
        val mBundle = bundleOf(
            Pair(
                "Type_of_account",
                if (!UserSession.isLoggedIn()) {
                    "-"
                } else if (UserSession.isStAccount()) {
                    "Copy Trading"
                } else if (UserSession.isDemo()) {
                    "Demo"
                } else {
                    "Live"
                }
            ),
            Pair("Position", "Strategy"),
            Pair("Signal_provider_ID", StringUtils.ifNull(stUserId))
        )
        AnalyticsTracker.logEvent("ct_sp_page_view", mBundle)
    }


    fun sensorsTrack(
        mBean: StrategyBean?,
        isClickBtnTrack: Boolean = false,
        buttonName: String? = null
    ) {
        //StrategiesDetailPage_View	策略详情入口页面浏览	用户在STrader-策略详情页面入口点击
        //strategy_title	策略标题	string	Strategy Title
        //provider_name	SP名称	string	SP Name
        //provider_id	SP ID	string	SP ID
        //return_ratio	3M收益率	string	3M Return Ratio
        //return_type	收益统计时长	string	3M Return Type
        //copiers_number	跟随人数	int	Number of Copiers
        //risk_level	风险系数	string	Risk Level
        //profit_share	抽佣比例	string	Profit Share Ratio
        //is_shielded_strategy	是否利润保护策略（Pro亏损屏蔽）	string	Is Shielded Strategy

        //strategy_id	策略ID	string	Strategy ID
        //message_id_source	消息ID（非APP推送跳转进入设置为空）	string	Message ID Source
        //举例
        //strategy_title	MetaTrader5 Swing-Trading	string	Strategy Title
        //return_ratio	2.10%	string	3M Return Ratio
        //return_type	3M	string	3M Return Type
        //copiers_number	25	int	Number of Copiers
        //risk_level	Low	string	Risk Level
        //profit_share	10%	string	Profit Share Ratio
        //is_shielded_strategy	1	string	Is Shielded Strategy
        //message_id_source	-	string	Message ID Source
        //StrategiesDetailPage_Click	策略详情入口页面-按钮点击
        //strategy_title	策略或账号标题	string	Strategy  Title
        //provider_name	SP名称	string	SP Name
        //provider_id	SP ID	string	SP ID
        //return_ratio	收益率	string	Return Ratio
        //return_type	收益统计时长	string	Return Type
        //copiers_number	跟随人数	int	Number of Copiers
        //risk_level	风险系数	string	Risk Level
        //profit_share	抽佣比例	string	Profit Share Ratio
        //is_shielded_strategy	是否保护账户	string	Is Shielded Strategy
        //button_name	按钮名称	string	Button_name
        //举例
        //strategy_title	MetaTrader5 Swing-Trading	string	Strategy Title
        //return_ratio	2.10%	string	3M Return Ratio
        //return_type	3M	string	3M Return Type
        //copiers_number	25	int	Number of Copiers
        //risk_level	Low	string	Risk Level
        //profit_share	10%	string	Profit Share Ratio
        //is_shielded_strategy	1	string	Is Shielded Strategy
        //button_name	Copy	string	Button_name
        if (mBean == null) {
            return
        }
        // Fields shared by the view event and the click event. Missing bean values become empty
        // strings, or zero for copiers_number.
        val json = JSONObject().apply {
            put("strategy_title", StringUtils.ifNull(mBean.strategyName))
            put("provider_name", StringUtils.ifNull(mBean.nickname))
            put("provider_id", StringUtils.ifNull(mBean.summaryData?.stUserId))
            put("return_ratio", StringUtils.ifNull(mBean.summaryData?.returnRate))
            // Always "3M", whatever period returnRate was computed over.
            put("return_type", "3M")
            put(
                "copiers_number",
                StringUtils.ifNull(mBean.summaryData?.copiers)
            )
            put("risk_level", StringUtils.ifNull(mBean.summaryData?.riskLevel))
            put(
                "profit_share",
                StringUtils.ifNull(mBean.summaryData?.profitShareRatio)
            )
            // "1" only when the flag is true. A null flag reports "0".
            put("is_shielded_strategy", if (mBean.isProfitShieldStrategy == true) "1" else "0")
        }
        // A click event adds button_name only. A view event instead adds the page's strategyId and
        // pushId, which is empty when the page was not opened from a push.
        if (isClickBtnTrack) {
            json.apply {
                put("button_name", buttonName)
            }
            SensorsTracker.track("StrategiesDetailPage_Click", json)
        } else {
            json.apply {
                put("strategy_id", StringUtils.ifNull(strategyId))
                put("message_id_source", StringUtils.ifNull(pushId))
            }
            SensorsTracker.track("StrategiesDetailPage_View", json)
        }
    }

    fun sensorsTrackTabClick(mBean: StrategyBean?, tabName: String) {
        //CopyTradingStrategy_Tab_Click	策略详情Tab点击	用户在STrader-策略大厅-策略详情Tab点击
        //tab_name	项目名称	string	Tab Name
        //target_name	策略或者账号名称	string	Strategy Name
        //strategy_id	策略ID	string	Strategy ID
        //column_name	滚动查看时，当前的栏目	string	Column Name
        if (mBean == null) {
            return
        }
        SensorsTracker.track("CopyTradingStrategy_Tab_Click", JSONObject().apply {
            put("tab_name", tabName)
            put("target_name", StringUtils.ifNull(mBean.strategyName))
            // This id is taken from the bean's summaryData, not from the strategyId property, so
            // the two may differ.
            put("strategy_id", StringUtils.ifNull(mBean.summaryData?.strategyId))
            put("column_name", "NA")
        })
    }

    /**
     * 策略详情-顶部区域接口
     */
    fun stStrategyDetailTopApi() {
        val mHashMap = hashMapOf<String, String?>()

        // accountId is sent only for copy-trading accounts, so other account types get the detail
        // without an account.
        if (UserSession.isStAccount()) { // 开通跟单账号，显示对应跟单账号
            mHashMap["accountId"] = accountId
        }
        mHashMap["strategyId"] = strategyId
        // offerId and offerCode are left out of the body when they are null or blank, not sent as
        // empty values.
        if (!offerId.isNullOrBlank()) {
            mHashMap["offerId"] = offerId
        }
        if (!offerCode.isNullOrBlank()) {
            mHashMap["offerCode"] = offerCode
        }
        val requestBody = GsonUtil.toJson(mHashMap)
            .toRequestBody("application/json".toMediaTypeOrNull())
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi().getStrategyDetail(requestBody)
        }, onSuccess = { response ->
            if (response.isSuccess()) {
                // 调用详情接口成功
                strategyDetailTopLiveData.setValue(response.data)
            } else {
                ToastUtils.showToast(response.message())
            }
        })
    }

    /**
     * 账户类型接口
     */
    fun queryStAccountTypeApi() {
        // The token is read once when this method is called. The body is built inside the request
        // block.
        val mHashMap= hashMapOf(
            Pair("token",UserSession.getToken())
        )

        requestNetWithLoadingDefaults(
            {
                val requestBody = GsonUtil.toJson(mHashMap)
                    .toRequestBody("application/json".toMediaTypeOrNull())
                ApiClient.hgwApi().getMt4AccountApplyType(requestBody)
            }, {
                if (it.isSuccess()) {
                    accountTypeLiveData.postValue(it.data)
                } else {
                    ToastUtils.showToast(it.message())
                }
            }, showLoading = true)
    }

    /**
     * 关注人数接口
     */
    fun stStrategyFansCountApi() {
        val mHashMap = hashMapOf<String, String?>()
        mHashMap["stUserId"] = stUserId
        mHashMap["strategyId"] = strategyId
        mHashMap["accountId"] = accountId
        requestNetWithLoadingDefaults({
            ApiClient.strategyTradeApi().getStrategyFansCount(mHashMap)
        }, onSuccess = { response ->
            if (response.isSuccess()) {
                // If the response has no data, a "0" count that is not watched is posted. This
                // keeps initStrategyFollow working.
                strategyFansCountLiveData.setValue(
                    response.data ?: StStrategyFansCountBean("0", false))
            } else {
                // A failed request also posts the "0" and not-watched default, so no error is
                // shown here.
                strategyFansCountLiveData.setValue(
                    StStrategyFansCountBean("0", false))
            }
        })
    }

    fun initStrategyFollow() {
        // Does nothing until a fans-count value has been loaded. stStrategyFansCountApi always
        // posts one, even when its request fails.
        val datBean = strategyFansCountLiveData.value ?: return
        // The count and watched flag are changed here at once, before the follow request returns.
        // For example, "12" becomes "13" on follow and goes back to "12" on unfollow. The
        // request's own result only posts to followStrategyStatusLiveData, and only when it
        // succeeds.
        if (datBean.watched == true) {
            stRemoveFollowApi(strategyId)
            datBean.totalCount = NumberFormatUtils.subtract(datBean.totalCount, "1")
            datBean.watched = false
            strategyFansCountLiveData.setValue(datBean)
            // The "-1" and "1" payloads carry the direction of the follow change to other
            // subscribers of this event.
            EventBus.getDefault()
                .post(DataEvent("provider_to_public_trade_success", "-1"))
        } else {
            stAddFollowApi(strategyId)
            datBean.totalCount = NumberFormatUtils.add(datBean.totalCount, "1")
            datBean.watched = true
            strategyFansCountLiveData.setValue(datBean)
            EventBus.getDefault()
                .post(DataEvent("provider_to_public_trade_success", "1"))
        }
    }

    open fun getReturnRateColor(context: Context, returnRate: Double): Int {
        // NaN fails both the first and the second check, so it takes the same color as a negative
        // rate.
        return when {
            returnRate > 0 -> {
                ContextCompat.getColor(context, R.color.c00c79c)
            }

            // Zero uses a theme attribute, so its color follows the current theme. The other two
            // cases use fixed colors.
            returnRate == 0.0 -> {
                ThemeUtils.getAttrColor(
                    context,
                    R.attr.color_c1e1e1e_cebffffff
                )
            }

            else -> {
                ContextCompat.getColor(context, R.color.ce35728)
            }
        }
    }

    fun refreshNextButton(type: Int?){
        // A null type is passed through to observers unchanged.
        _agentRefreshNextButtonLiveData.setValue(type)
    }
}
