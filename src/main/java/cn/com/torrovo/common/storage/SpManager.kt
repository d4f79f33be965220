/*
 * Persists app settings and user and account state in one private SharedPreferences file, opened
 * lazily from VauApplication.context on first use. Each public accessor calls either a private
 * typed getter, which returns the caller's default for a missing key, or put. put picks the editor
 * call from the value's runtime type, removes the key on null and stores any other object as the
 * JSON string from GsonUtil. Object getters parse that string back with GsonUtil. Three key lists
 * drive the bulk clears, and keys outside them, such as theme, language and the per-user 2FA
 * flags, survive every clear.
 */
package cn.com.torrovo.common.storage

import android.content.Context
import android.content.SharedPreferences
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.view.popup.bean.TradingViewSettingData
import cn.com.torrovo.common.view.share.ShareSettingData
import cn.com.torrovo.data.account.AccountItem
import cn.com.torrovo.data.account.KycFunctionPermissionObj
import cn.com.torrovo.data.ib.InvitationsObj
import cn.com.torrovo.data.init.ServerBaseUrlBean
import cn.com.torrovo.data.profile.TelegramH5ResBean
import cn.com.torrovo.data.strategy.StMinInvestmentBean
import cn.com.torrovo.data.strategy.StrategyBean
import cn.com.torrovo.trade.bean.kchart.KLineSettingData
import cn.com.torrovo.util.GsonUtil

/**
 * 本地存储：应用的 SharedPreferences 读写。每个值一个键，读取时未存过则返回调用方给的默认值
 */
object SpManager {

    /**
     * Renaming the file starts from an empty store, because every value lives under this name.
     */
    private const val SP_NAME = "vau_sp"

    /**
     * Reading this before VauApplication.onCreate has set context throws
     * UninitializedPropertyAccessException, because context is lateinit. Every access after the
     * first reuses the same instance.
     */
    private val sp: SharedPreferences by lazy {
        VauApplication.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    // 退出登录时清除的用户数据
    private val userKeys = listOf(
        "user_tel", "nick_name", "head_image", "user_identity", "sms_code_id", "telegram_authorize_data",
        "thirdparty_account", "thirdparty_head_image", "thirdparty_id", "thirdparty_nick_name",
        "thirdparty_type", "supervise_num", "bind_touch_id", "card_open_state", "card_info_json",
        "card_fingerprint_enabled", "pattern_unlock", "security_set_state", "security_open_set_state",
        "security_code_state", "security_code_time", "trade_permission", "exit_status",
    )

    // 切换账户时清除的账户数据
    private val accountKeys = listOf(
        "account_cd", "account_id", "account_group", "account_item", "leverage", "invitations_obj",
        "ib_invitations_obj", "referees_info_ib", "invitation_last_select_account", "eligible_for_wallet",
    )

    // 退出登录时清除的用户缓存
    private val userCacheKeys = listOf("search_history_key", "strategy_list_draft", "st_min_investment")

    /**
     * The elvis keeps the result a non-null Kotlin String, even though the platform call is typed
     * nullable.
     */
    private fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default
    private fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)
    private fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)
    private fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)
    private fun getFloat(key: String, default: Float = 0f): Float = sp.getFloat(key, default)

    /**
     * Dispatch follows the runtime type, so the matching reader must use the same type. Reading an
     * Int written here through getLong makes SharedPreferences throw ClassCastException. Example:
     * put("kline_scale", 1.5f) calls putFloat, and put("leverage", null) deletes the key, so
     * getLeverage then returns "".
     */
    private fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, GsonUtil.toJson(value))
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right after this call sees the new value.
        editor.apply()
    }

    /**
     * One editor for all keys, so the whole list is removed in a single apply.
     */
    private fun remove(keys: List<String>) {
        val editor = sp.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Reads a value of the default's type (String, Boolean, Int, Long or Float).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String, default: T): T {
        // The type of default picks the reader. Example: getValue("unlock_time", 30) goes through
        // getInt and yields the stored Int, or 30 when unset. A default of any other type,
        // including null, comes back unchanged with no read. The unchecked cast holds because each
        // branch returns the same type as default.
        return when (default) {
            is String -> getString(key, default)
            is Boolean -> getBoolean(key, default)
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Float -> getFloat(key, default)
            else -> default
        } as T
    }

    /**
     * Removes the account keys only. User keys and user caches stay.
     */
    fun clearAll() = remove(accountKeys)
    /**
     * Removes user and account keys together. The userCacheKeys entries stay until clearUserCache
     * runs.
     */
    fun clearData() = remove(userKeys + accountKeys)
    fun clearUserCache() = remove(userCacheKeys)

    // 启动
    fun getAppStartFirst(default: Boolean) = getBoolean("app_start_first", default)
    fun setAppStartFirst(value: Boolean) = put("app_start_first", value)
    fun getAppStartUpImageUrl(default: String) = getString("app_start_up_image_url", default)
    fun setAppStartUpImageUrl(value: String) = put("app_start_up_image_url", value)
    fun getInstallApkFirst(default: Boolean) = getBoolean("install_apk_first", default)
    fun setInstallApkFirst(value: Boolean) = put("install_apk_first", value)
    /**
     * exit_status is in userKeys, so clearData resets it to the caller's default.
     */
    fun getExitStatus(default: Boolean) = getBoolean("exit_status", default)
    fun setExitStatus(value: Boolean) = put("exit_status", value)
    fun getUserDataCollectAgree(default: Boolean) = getBoolean("user_data_collect_agree", default)
    fun setUserDataCollectAgree(value: Boolean) = put("user_data_collect_agree", value)
    /**
     * Returns 0 when the time was never stored.
     */
    fun getOfflineRequestTime() = getLong("offline_request_time")
    fun setH5OpenStatus(value: Boolean) = put("h5_open_status", value)
    fun getUrlH5(default: String) = getString("url_h5", default)
    fun setWalletUrl(value: String) = put("wallet_url", value)

    // 主题与语言
    fun getStyleFollowSystem(default: Boolean) = getBoolean("style_follow_system", default)
    fun setStyleFollowSystem(value: Boolean) = put("style_follow_system", value)
    fun getStyleState(default: Int) = getInt("style_state", default)
    fun setStyleState(value: Int) = put("style_state", value)
    fun getLanguage() = getString("language_show_name")
    fun setLanguageShowName(value: String) = put("language_show_name", value)
    fun getLanguageLang() = getString("language_lang")
    fun setLanguageLang(value: String) = put("language_lang", value)
    fun getLanguageRegion() = getString("language_region")
    fun setLanguageRegion(value: String) = put("language_region", value)
    fun getInternationalizationSwitch(default: Boolean) = getBoolean("internationalization_switch", default)
    fun setInternationalizationSwitch(value: Boolean) = put("internationalization_switch", value)
    fun setSeason(value: Int) = put("season", value)

    // 地区与域名
    fun getCountryCode(default: String = "") = getString("country_code", default)
    fun setCountryCode(value: String) = put("country_code", value)
    fun getCountryName(default: String = "") = getString("country_name", default)
    fun setCountryName(value: String) = put("country_name", value)
    fun getCountryNum(default: String = "") = getString("country_num", default)
    fun setCountryNum(value: String) = put("country_num", value)
    fun getRegionUser() = getString("region_user")
    fun setRegionUser(value: String) = put("region_user", value)
    fun getRegionAccount() = getString("region_account")
    fun setRegionAccount(value: String) = put("region_account", value)
    fun getRegionDevice() = getString("region_device")
    fun setRegionDevice(value: String) = put("region_device", value)

    /**
     * Keeps the regions that the server reports; a region it leaves out keeps its stored value.
     */
    fun saveServerBaseUrl(bean: ServerBaseUrlBean) {
        // When data or obj is absent, the method returns without writing, so the regions and
        // server_base_url keep their earlier values.
        val obj = bean.data?.obj ?: return
        obj.userRegion?.let { setRegionUser(it) }
        obj.accountRegion?.let { setRegionAccount(it) }
        obj.deviceRegion?.let { setRegionDevice(it) }
        // The whole obj is stored as JSON through put's object branch, whichever regions it
        // carried.
        put("server_base_url", obj)
    }

    fun getCurrentType() = getString("current_type")
    /**
     * Example: type 2 with url null writes current_type "2" and current_type_url_2 "". A null url
     * is stored as an empty string rather than removing the key.
     */
    fun setCurrentTypeUrl(type: Any, url: String?) {
        put("current_type", type.toString())
        put("current_type_url_$type", url ?: "")
    }

    /**
     * Defaults to true when never written.
     */
    fun getSwitchDomainEnabled() = getBoolean("switch_domain_enabled", true)
    /**
     * One index per type. Example: type "trade" reads switch_test_http_url_index_trade.
     */
    fun getSwitchTestHttpUrlIndex(type: String, default: Int) = getInt("switch_test_http_url_index_$type", default)

    // 用户
    fun setUserTel(value: String) = put("user_tel", value)
    fun getNickName() = getString("nick_name")
    fun getHeadImage() = getString("head_image")
    fun getUserIdentity() = getString("user_identity")
    fun getSmsCodeId(default: String) = getString("sms_code_id", default)
    fun setSmsCodeId(value: String) = put("sms_code_id", value)
    fun getSuperviseNum(default: String = "") = getString("supervise_num", default)
    fun setSuperviseNum(value: String) = put("supervise_num", value)
    /**
     * Writes the same key as setSuperviseNum, so the two setters overwrite each other.
     */
    fun saveSupervisionType(value: String) = setSuperviseNum(value)
    /**
     * Keyed per user, e.g. userId "42" gives user_2fa_binded_42. These keys are in no clear list,
     * so they survive logout.
     */
    fun getUser2faBinded(userId: String, default: Boolean) = getBoolean("user_2fa_binded_$userId", default)
    fun putTfaFlag(userId: String, value: Boolean) = put("user_2fa_binded_$userId", value)
    fun isTfaStepHidden() = getBoolean("tfa_step_hidden")
    fun getSumsubAgree() = getBoolean("sumsub_agree")
    fun setSumsubAgree(value: Boolean) = put("sumsub_agree", value)
    fun isKycFlowEnabled() = getBoolean("kyc_flow_enabled")
    fun getUserActionChanges() = getString("user_action_changes")
    fun setUserActionChanges(value: String) = put("user_action_changes", value)
    fun getDeviceToken() = getString("device_token")
    fun setSmAntiFraudDeviceId(value: String) = put("sm_anti_fraud_device_id", value)
    fun getTmxSessionId(default: String) = getString("tmx_session_id", default)
    fun setSensorsDataEmailEventId(value: String) = put("sensors_data_email_event_id", value)
    /**
     * A String value is stored as it is, and any other object is stored as JSON through put.
     * getTradePermission parses either form with GsonUtil.fromJson.
     */
    fun setTradePermission(value: Any) = put("trade_permission", value)
    fun getTradePermission(): KycFunctionPermissionObj? =
        GsonUtil.fromJson(getString("trade_permission"), KycFunctionPermissionObj::class.java)

    fun getTelegramAuthorizeData(): TelegramH5ResBean? =
        GsonUtil.fromJson(getString("telegram_authorize_data"), TelegramH5ResBean::class.java)

    /**
     * The raw string is stored unchanged, so it must already be in the JSON form that
     * getTelegramAuthorizeData parses.
     */
    fun setTelegramAuthorizeData(json: String) = put("telegram_authorize_data", json)

    fun getThirdpartyAccount() = getString("thirdparty_account")
    fun getThirdpartyHeadImage() = getString("thirdparty_head_image")
    fun getThirdpartyId() = getString("thirdparty_id")
    fun getThirdpartyNickName() = getString("thirdparty_nick_name")
    fun getThirdpartyType() = getString("thirdparty_type")
    fun setThirdpartyAccount(value: String) = put("thirdparty_account", value)
    fun setThirdpartyHeadImage(value: String) = put("thirdparty_head_image", value)
    fun setThirdpartyId(value: String) = put("thirdparty_id", value)
    fun setThirdpartyNickName(value: String) = put("thirdparty_nick_name", value)
    fun setThirdpartyType(value: String) = put("thirdparty_type", value)

    // 注册来源与推广（深度链接）
    fun getRegisterSource() = getString("register_source")
    fun getPromoteId() = getString("promote_id")
    fun getAppsflyerId() = getString("appsflyer_id")
    fun getCid(default: String) = getString("cid", default)
    fun getCp(default: String = "") = getString("cp", default)
    fun getCxd(default: String) = getString("cxd", default)
    fun getLs(default: String) = getString("ls", default)
    fun getRaf(default: String) = getString("raf", default)
    fun getAgentAccountNum(default: String) = getString("agent_account_num", default)
    fun getLivestream(default: String) = getString("livestream", default)
    fun setLivestream(value: String) = put("livestream", value)
    fun getInviteCodeRegister(default: String) = getString("invite_code_register", default)
    fun setInviteCodeRegister(value: String) = put("invite_code_register", value)
    fun getIdSignalSource(default: String) = getString("id_signal_source", default)
    fun setIdSignalSource(value: String) = put("id_signal_source", value)
    fun setRecommendOpeningType(value: String) = put("recommend_opening_type", value)
    fun setResourceCodeRegister(value: String) = put("resource_code_register", value)

    // 邀请码与保存时间
    fun getFixCode(): Pair<String?, Long> =
        Pair(sp.getString("fix_code", null), getLong("fix_code_time"))

    /**
     * Two separate puts mean two applies. getFixCode reads the code with a null default, so an
     * unset code comes back as null, and its time as 0.
     */
    fun setFixCode(code: String, time: Long) {
        put("fix_code", code)
        put("fix_code_time", time)
    }

    // 账户
    fun getAccountCd() = getString("account_cd")
    fun saveAccountCd(value: String) = put("account_cd", value)
    fun getAccountId() = getString("account_id")
    fun getAccountGroup() = getString("account_group")
    fun getAccountItem(): AccountItem? = GsonUtil.fromJson(getString("account_item"), AccountItem::class.java)
    fun getLeverage() = getString("leverage")
    /**
     * null removes the key, and the getter then returns "".
     */
    fun setLeverage(value: String?) = put("leverage", value)
    fun setLeverageTrade(value: Boolean) = put("leverage_trade", value)
    fun getAccountManageCopyTradingUrl(default: String) = getString("account_manage_copy_trading_url", default)
    fun setAccountManageCopyTradingUrl(value: String?) = put("account_manage_copy_trading_url", value)
    /**
     * Serialized here, so put receives a String. A null item removes account_item.
     */
    fun setAccountItem(value: AccountItem?) = put("account_item", value?.let { GsonUtil.toJson(it) })
    fun getSkipTypeOpenAccount(default: Int) = getInt("skip_type_open_account", default)
    fun saveSkipType(value: Int) = put("skip_type_open_account", value)
    fun isEligibleForWallet() = getBoolean("eligible_for_wallet")
    fun setEligibleForWallet(value: Boolean) = put("eligible_for_wallet", value)
    fun getShowEntranceFlag() = getString("show_entrance_flag")
    fun getShowStEntrance(default: Boolean) = getBoolean("show_st_entrance", default)
    fun setShowStEntrance(value: Boolean) = put("show_st_entrance", value)
    fun setInvitationLastSelectAccount(value: String) = put("invitation_last_select_account", value)

    /**
     * Same type as getIbInvitationsObj, under a different key. Both keys are in accountKeys.
     */
    fun getInvitationsObj(): InvitationsObj? =
        GsonUtil.fromJson(getString("invitations_obj"), InvitationsObj::class.java)

    /**
     * Stored as the given string. It must be JSON that getInvitationsObj can parse.
     */
    fun saveInvitationsObj(json: String) = put("invitations_obj", json)

    fun getIbInvitationsObj(): InvitationsObj? =
        GsonUtil.fromJson(getString("ib_invitations_obj"), InvitationsObj::class.java)

    fun saveIbInvitationsObj(json: String) = put("ib_invitations_obj", json)
    fun setRefereesInfoIb(json: String) = put("referees_info_ib", json)

    // 安全设置与解锁
    fun getAppLockOrder(default: Boolean) = getBoolean("app_lock_order", default)
    fun setAppLockOrder(value: Boolean) = put("app_lock_order", value)
    fun getBindTouchId() = getBoolean("bind_touch_id")
    fun setBindTouchId(value: Boolean) = put("bind_touch_id", value)
    fun getPatternUnlock() = getString("pattern_unlock")
    fun setPatternUnlock(value: String) = put("pattern_unlock", value)
    fun getUnlockTime(default: Int) = getInt("unlock_time", default)
    fun setUnlockTime(value: Int) = put("unlock_time", value)
    fun getSecuritySetState(default: Int = 0) = getInt("security_set_state", default)
    fun setSecuritySetState(value: Int) = put("security_set_state", value)
    fun getSecurityOpenSetState(default: Int = 0) = getInt("security_open_set_state", default)
    fun setSecurityOpenSetState(value: Int) = put("security_open_set_state", value)
    fun getSecurityCodeState(default: Int) = getInt("security_set_state", default)
    fun getSecurityCodeTime(default: Long) = getLong("security_code_time", default)
    fun setSecurityCodeTime(value: Long) = put("security_code_time", value)
    /**
     * Defaults to true when never written.
     */
    fun getScreenshotShareEnable() = getBoolean("screenshot_share_enable", true)
    fun setScreenshotShareEnable(value: Boolean) = put("screenshot_share_enable", value)

    // 卡
    fun getCardInfoJson() = getString("card_info_json")
    fun getCardOpenState() = getBoolean("card_open_state")
    fun setCardOpenState(value: Boolean) = put("card_open_state", value)
    fun setCardFingerprintEnabled(value: Boolean) = put("card_fingerprint_enabled", value)
    fun isShowCardPay() = getBoolean("show_card_pay")
    fun setShowCardPay(value: Boolean) = put("show_card_pay", value)
    /**
     * Defaults to 5000 when unset.
     */
    fun getOrderLooperDelay() = getLong("order_looper_delay", 5000L)
    /**
     * The caller's key is used as it is, in the same namespace as every key here. It must not
     * collide with a key that another accessor reads as a different type.
     */
    fun setScopedInt(key: String, value: Int) = put(key, value)
    fun getScopedInt(key: String, default: Int) = getInt(key, default)

    // 提示与引导
    fun getMessageInAppIsShow(default: Boolean) = getBoolean("message_in_app_is_show", default)
    fun getNewVersionGuideShown(default: Boolean) = getBoolean("new_version_guide_shown", default)
    fun setNewVersionGuideShown(value: Boolean) = put("new_version_guide_shown", value)
    fun getPointRemindPromoShow(default: Boolean) = getBoolean("point_remind_promo_show", default)
    fun setPointRemindPromoShow(value: Boolean) = put("point_remind_promo_show", value)
    fun getPriceAlertNotificationDialogShow(default: Boolean) = getBoolean("price_alert_notification_dialog_show", default)
    fun setPriceAlertNotificationDialogShow(value: Boolean) = put("price_alert_notification_dialog_show", value)
    fun getNoticeNotificationDialogShow(default: Boolean) = getBoolean("notice_notification_dialog_show", default)
    fun setNoticeNotificationDialogShow(value: Boolean) = put("notice_notification_dialog_show", value)
    fun getRedPointState(default: Boolean) = getBoolean("red_point_state", default)
    fun setRedPointState(value: Boolean) = put("red_point_state", value)
    fun setLogoutGuideDay(value: Int) = put("logout_guide_day", value)
    fun getHideAutoRejectTip() = getBoolean("hide_auto_reject_tip")
    fun setHideAutoRejectTip(value: Boolean) = put("hide_auto_reject_tip", value)
    fun getOrderGuideShown() = getBoolean("order_guide_shown")
    /**
     * Defaults to true when never written.
     */
    fun getOneTapGuideShown() = getBoolean("show_one_tap_order_guide", true)
    fun setShowOneTapOrderGuide(value: Boolean) = put("show_one_tap_order_guide", value)
    fun isKLineSymbolGuideShown() = getBoolean("kline_guide_symbol")
    /**
     * Always writes true. No setter in this object writes false to this key.
     */
    fun setKlineGuideSymbol() = put("kline_guide_symbol", true)

    // 分享与搜索
    fun getShareSetting(shareType: String): ShareSettingData? =
        GsonUtil.fromJson(getString("share_setting_$shareType"), ShareSettingData::class.java)

    /**
     * One key per share type. data goes through put's object branch and is stored as JSON.
     */
    fun setShareSetting(shareType: String, data: ShareSettingData) = put("share_setting_$shareType", data)
    fun getSearchHistoryKey(default: String) = getString("search_history_key", default)
    fun setSearchHistoryKey(value: String) = put("search_history_key", value)

    // 行情与交易
    fun getTradeSwitchMode() = getInt("trade_switch_mode")
    fun setTradeSwitchMode(value: Int) = put("trade_switch_mode", value)
    fun getSortMode() = getInt("sort_mode")
    fun setSortMode(value: Int) = put("sort_mode", value)
    fun getSortType() = getInt("sort_type")
    fun getOrderPageFlag() = getBoolean("order_page_flag")
    fun getOneTapOrderSwitch() = getInt("one_tap_order_switch")
    fun setOneTapOrderSwitch(value: Int) = put("one_tap_order_switch", value)
    fun setOpenPositionUnit(value: String) = put("open_position_unit", value)
    fun getSlippageProtection() = getBoolean("slippage_protection")
    fun setSlippageProtection(value: Boolean) = put("slippage_protection", value)

    // K 线
    fun getChartTypeText(default: String) = getString("chart_type_text", default)
    fun setChartTypeText(value: String) = put("chart_type_text", value)
    /**
     * Defaults to a scale of 1 when unset.
     */
    fun getKlineScale() = getFloat("kline_scale", 1f)
    fun setKlineScale(value: Float) = put("kline_scale", value)
    fun getKlineSettingChartHeight() = getInt("kline_setting_chart_height")
    fun setKlineSettingChartHeight(value: Int) = put("kline_setting_chart_height", value)
    /**
     * Defaults to true, so the dot is shown until something writes false.
     */
    fun getKlineSettingIndicatorsRedDot() = getBoolean("kline_setting_indicators_red_dot", true)
    fun setKlineSettingIndicatorsRedDot(value: Boolean) = put("kline_setting_indicators_red_dot", value)
    fun getKlineSettingRedDot() = getBoolean("kline_setting_red_dot", true)
    fun setKlineSettingRedDot(value: Boolean) = put("kline_setting_red_dot", value)
    fun getKlineShowDraw() = getBoolean("kline_show_draw")
    fun setKlineShowDraw(value: Boolean) = put("kline_show_draw", value)
    fun isChartKeepScreenOn() = getBoolean("chart_keep_screen_on")
    /**
     * The prefix is joined with no separator. Example: prefix "st_" gives
     * st_main_chart_indicators. The setter below writes the same key.
     */
    fun getMainIndicatorNames(prefix: String) = getString("${prefix}main_chart_indicators")
    fun setUsedMainChartIndicators(prefix: String, json: String) = put("${prefix}main_chart_indicators", json)
    fun getSubIndicatorNames(prefix: String) = getString("${prefix}sub_chart_indicators")
    fun setUsedSubChartIndicators(prefix: String, json: String) = put("${prefix}sub_chart_indicators", json)
    fun getTradingViewChartType() = getInt("trading_view_chart_type")
    fun setTradingViewChartType(value: Int) = put("trading_view_chart_type", value)
    fun setSelectTradingViewMode(value: Boolean) = put("select_trading_view_mode", value)
    /**
     * The key is prefixed with trading_view_drawing_. Example: key "EURUSD" gives
     * trading_view_drawing_EURUSD.
     */
    fun getTradingViewDrawingData(key: String, default: String = "") = getString("trading_view_drawing_$key", default)
    fun setTradingViewDrawingData(key: String, value: String) = put("trading_view_drawing_$key", value)
    fun getTradingViewSettingData(): TradingViewSettingData? = GsonUtil.fromJson(getString("trading_view_setting_data"), TradingViewSettingData::class.java)
    /**
     * Stored as JSON by put and read back by getTradingViewSettingData.
     */
    fun setTradingViewSettingData(data: TradingViewSettingData) = put("trading_view_setting_data", data)
    fun getKLineSettingData(): KLineSettingData? = GsonUtil.fromJson(getString("kline_setting_data"), KLineSettingData::class.java)
    /**
     * Stored as JSON by put and read back by getKLineSettingData.
     */
    fun setKLineSettingData(data: KLineSettingData) = put("kline_setting_data", data)

    // 跟单
    fun getCopyTradingMode(default: String) = getString("copy_trading_mode", default)
    fun setCopyTradingMode(value: String) = put("copy_trading_mode", value)
    fun setFormulaCopyMode(value: String) = put("formula_copy_mode", value)
    fun getUsedMarginMultiples() = getString("used_margin_multiples")
    fun setUsedMarginMultiples(value: String) = put("used_margin_multiples", value)
    fun setStrategyOrderCopyMode(value: String) = put("strategy_order_copy_mode", value)
    fun setStrategyOrderSlippageProtectionStatus(value: Boolean) = put("strategy_order_slippage_protection", value)
    fun setStrategyCreateVisited(value: Boolean) = put("strategy_create_visited", value)
    /**
     * Defaults to true when never written.
     */
    fun getStrategyOfferSession() = getBoolean("strategy_offer_session", true)
    fun setStrategyOfferSession(value: Boolean) = put("strategy_offer_session", value)

    /**
     * st_min_investment is in userCacheKeys, so only clearUserCache removes it.
     */
    fun getStMinInvestment(): StMinInvestmentBean? =
        GsonUtil.fromJson(getString("st_min_investment"), StMinInvestmentBean::class.java)

    fun setStMinInvestment(bean: StMinInvestmentBean) = put("st_min_investment", bean)

    /**
     * GsonUtil.listType carries the element type, so the JSON array parses into StrategyBean
     * objects.
     */
    fun getStrategyListDraft(): ArrayList<StrategyBean>? =
        GsonUtil.fromJson(getString("strategy_list_draft"), GsonUtil.listType(StrategyBean::class.java))

    /**
     * The list goes through put's object branch and is stored as a JSON array. It is in
     * userCacheKeys, so clearUserCache removes it.
     */
    fun setStrategyListDraft(list: List<StrategyBean>) = put("strategy_list_draft", list)

    // 钱包
    fun getWalletCurrentBalanceVisible(default: Boolean) = getBoolean("wallet_current_balance_visible", default)
    fun getWalletCurrentCryptoCurrencySetting(default: String) = getString("wallet_current_crypto_currency", default)
    fun getWalletCurrentFiatCurrencySetting(default: String) = getString("wallet_current_fiat_currency", default)
}
