/*
 * Keeps the session of the logged-in user and the current trading account in a private
 * SharedPreferences file, with every value stored as a string. Each setter stores
 * value.toString(), and a null value is stored as "". Each getter returns "" for a missing key.
 * The boolean checks compare the stored text with fixed strings such as "1". Login state comes
 * from the token alone; the account checks come from accountType, accountDealType and platform.
 * clear() empties the file on logout.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.storage.SpManager

/**
 * 当前登录用户与交易账户的会话信息，保存在 SharedPreferences 中，登出时清空
 */
object UserSession {

    /**
     * The prefs file name. Renaming it would leave data already saved under the old name unread.
     */
    private const val PREFS_NAME = "user_session"

    /**
     * Opened lazily on first use, so VauApplication.context must already be set before any call
     * into this object.
     */
    private val prefs: SharedPreferences by lazy {
        VauApplication.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Never returns null. Callers test for an empty string, for example through isNotEmpty or
     * ifEmpty.
     */
    private fun get(key: String): String = prefs.getString(key, null) ?: ""

    private fun put(key: String, value: Any?) {
        // Every type is stored as its toString(). For example, setUserType(2) stores "2" and
        // setIsIb(1) stores "1". apply() updates the in-memory copy at once, so a get right after
        // a put sees the new value.
        prefs.edit().putString(key, value?.toString() ?: "").apply()
    }

    // ---------------- 登录状态 ----------------

    /** 登录后服务端下发 token，有 token 即为已登录 */
    @JvmStatic
    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    /** 未登录的访客 */
    @JvmStatic
    fun isVisitor(): Boolean = !isLoggedIn()

    @JvmStatic
    fun getToken(): String = get("token")

    /**
     * setToken(null) or setToken("") stores "", which makes isLoggedIn false and isVisitor true.
     */
    @JvmStatic
    fun setToken(token: String?) = put("token", token)

    @JvmStatic
    fun getXToken(): String = get("xToken")

    /**
     * xToken is read only through getAlternateToken here, which falls back to the login token when
     * xToken is empty.
     */
    @JvmStatic
    fun setXToken(xToken: String?) = put("xToken", xToken)

    @JvmStatic
    fun getMt4Token(): String = get("mt4Token")

    /**
     * The mt4Token takes priority in getDemoToken. When it is empty, getDemoToken returns the
     * login token instead.
     */
    @JvmStatic
    fun setMt4Token(token: String?) = put("mt4Token", token)

    /** 模拟账户使用交易 token，没有时退回登录 token */
    @JvmStatic
    fun getDemoToken(): String = getMt4Token().ifEmpty { getToken() }

    /** 以第三方方式登录（loginType 为 1） */
    @JvmStatic
    fun isAlternateLogin(): Boolean = get("loginType") == "1"

    @JvmStatic
    fun getAlternateToken(): String = getXToken().ifEmpty { getToken() }

    /**
     * Stored through toString, so isAlternateLogin is true for setLoginType(1) or
     * setLoginType("1") but not for setLoginType(1.0), which stores "1.0".
     */
    @JvmStatic
    fun setLoginType(type: Any?) = put("loginType", type)

    @JvmStatic
    fun setLoginPlatform(platform: String?) = put("loginPlatform", platform)

    /**
     * loginStatus, loginFlag, normalLogin, source, registerStep and applyType are write-only in
     * this object.
     */
    @JvmStatic
    fun setLoginStatus(status: Int) = put("loginStatus", status)

    @JvmStatic
    fun setLoginFlag(flag: Int) = put("loginFlag", flag)

    @JvmStatic
    fun setNormalLogin(normalLogin: Int) = put("normalLogin", normalLogin)

    @JvmStatic
    fun setSource(source: String?) = put("source", source)

    @JvmStatic
    fun setRegisterStep(step: String?) = put("registerStep", step)

    @JvmStatic
    fun setApplyType(applyType: Any?) = put("applyType", applyType)

    // ---------------- 用户信息 ----------------

    @JvmStatic
    fun getUserId(): String = get("userId")

    /**
     * UserIdMatcher.isCurrentUser compares server user ids against this value. UserInfoChannel
     * sends it as "userId". getKeyAlias passes it to FingerprintKeyStore.
     */
    @JvmStatic
    fun setUserId(userId: String?) = put("userId", userId)

    @JvmStatic
    fun getStUserId(): String = get("stUserId")

    @JvmStatic
    fun setStUserId(stUserId: String?) = put("stUserId", stUserId)

    @JvmStatic
    fun getCrmUserId(): String = get("crmUserId")

    @JvmStatic
    fun setCrmUserId(crmUserId: String?) = put("crmUserId", crmUserId)

    @JvmStatic
    fun getUserType(): String = get("userType")

    /**
     * Takes an Int but getUserType returns the stored text, so the number 2 reads back as "2".
     */
    @JvmStatic
    fun setUserType(userType: Int) = put("userType", userType)

    @JvmStatic
    fun getUserName(): String = get("userName")

    @JvmStatic
    fun setUserName(userName: String?) = put("userName", userName)

    @JvmStatic
    fun getUserNick(): String = get("userNick")

    @JvmStatic
    fun setUserNick(userNick: String?) = put("userNick", userNick)

    @JvmStatic
    fun setRealName(realName: String?) = put("realName", realName)

    @JvmStatic
    fun getUserPic(): String = get("userPic")

    @JvmStatic
    fun setUserPic(pic: String?) = put("userPic", pic)

    @JvmStatic
    fun getEmail(): String = get("email")

    @JvmStatic
    fun setEmail(email: String?) = put("email", email)

    @JvmStatic
    fun getUserTel(): String = get("userTel")

    @JvmStatic
    fun setUserTel(userTel: String?) = put("userTel", userTel)

    @JvmStatic
    fun getUserPassword(): String = get("userPassword")

    @JvmStatic
    fun setUserPassword(password: String?) = put("userPassword", password)

    /** 国家/地区代码，如 "CN" */
    @JvmStatic
    fun getCountryCode(): String = get("countryCode")

    @JvmStatic
    fun setCountryCode(countryCode: String?) = put("countryCode", countryCode)

    /** 手机区号，如 "86" */
    @JvmStatic
    fun getCountryNum(): String = get("countryNum")

    @JvmStatic
    fun setCountryNum(countryNum: String?) = put("countryNum", countryNum)

    @JvmStatic
    fun getCountryId(): String = get("countryId")

    @JvmStatic
    fun setCountryId(countryId: String?) = put("countryId", countryId)

    /**
     * userLevel has no getter here.
     */
    @JvmStatic
    fun setUserLevel(level: String?) = put("userLevel", level)

    @JvmStatic
    fun setKycLevel(level: String?) = put("kycLevel", level)

    @JvmStatic
    fun getKycLevel(): String = get("kycLevel")

    /**
     * True only when the stored text is exactly "1", as setIsIb(1) produces. Any other number
     * reads as false.
     */
    @JvmStatic
    fun isIb(): Boolean = get("isIb") == "1"

    @JvmStatic
    fun setIsIb(isIb: Int) = put("isIb", isIb)

    /** 设备标识，作为会话的 sid 上送 */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getSid(): String = Settings.Secure.getString(VauApplication.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** 当前用户免密支付（指纹）签名密钥在 Keystore 中的别名 */
    @JvmStatic
    fun getKeyAlias(): String = FingerprintKeyStore.getKeyAlias(getUserId())

    /**
     * Stored under the key "usersetValue". Nothing in this object reads it back.
     */
    @JvmStatic
    fun updateUsersetValue(value: String?) = put("usersetValue", value)

    // ---------------- 交易账户 ----------------

    @JvmStatic
    fun getAccountId(): String = get("accountId")

    @JvmStatic
    fun setAccountId(accountId: String?) = put("accountId", accountId)

    /** 交易账号（MT4/MT5 login） */
    @JvmStatic
    fun getAccountNo(): String = get("accountNo")

    /**
     * accountNo drives hasAccount, isLive and isHasTradeSrc. An empty accountNo makes all three
     * false.
     */
    @JvmStatic
    fun setAccountNo(accountNo: String?) = put("accountNo", accountNo)

    @JvmStatic
    fun hasAccount(): Boolean = getAccountNo().isNotEmpty()

    @JvmStatic
    fun hasAccountId(): Boolean = getAccountId().isNotEmpty()

    @JvmStatic
    fun getServerId(): String = get("serverId")

    @JvmStatic
    fun setServerId(serverId: String?) = put("serverId", serverId)

    @JvmStatic
    fun getAccountServer(): String = get("accountServer")

    @JvmStatic
    fun setAccountServer(accountServer: String?) = put("accountServer", accountServer)

    /** 账户类型："3" 模拟，"1"、"6" 真实，"5" 跟单 */
    @JvmStatic
    fun getAccountType(): String = get("accountType")

    /**
     * Stored through toString, so setAccountType(3) and setAccountType("3") both make isDemo true.
     * setAccountType(5) makes isStAccount, isOrderStyleLocked and isSpreadAccount true.
     */
    @JvmStatic
    fun setAccountType(accountType: Any?) = put("accountType", accountType)

    /**
     * accountState, accountLabel and portfolioId have no setters in this object, so here they read
     * back as "".
     */
    @JvmStatic
    fun getAccountState(): String = get("accountState")

    @JvmStatic
    fun getAccountDealType(): String = get("accountDealType")

    /**
     * Read by isStandardAccount, isEcnAccount and isRawAccount through exact string matches.
     */
    @JvmStatic
    fun setAccountDealType(accountDealType: String?) = put("accountDealType", accountDealType)

    @JvmStatic
    fun getAccountLabel(): String = get("accountLabel")

    @JvmStatic
    fun getPlatform(): String = get("platform")

    @JvmStatic
    fun setPlatform(platform: String?) = put("platform", platform)

    /**
     * True only when platform is exactly "4". isStopLimitEnabled is its negation, so an unset
     * platform enables stop-limit.
     */
    @JvmStatic
    fun isMt4(): Boolean = getPlatform() == "4"

    @JvmStatic
    fun getCurrency(): String = get("currency")

    @JvmStatic
    fun setCurrency(currency: String?) = put("currency", currency)

    /**
     * getCurrencyType and setCurrencyType share the "currency" key with getCurrency and
     * setCurrency, so writes through either pair replace each other.
     */
    @JvmStatic
    fun getCurrencyType(): String = getCurrency()

    @JvmStatic
    fun setCurrencyType(currencyType: String?) = setCurrency(currencyType)

    @JvmStatic
    fun getPortfolioId(): String = get("portfolioId")

    /**
     * isDemo does not check hasAccount, but isLive does. For example, accountType "6" with an
     * empty accountNo gives isLive false.
     */
    @JvmStatic
    fun isDemo(): Boolean = getAccountType() == "3"

    /** 真实交易账户（非模拟、非跟单） */
    @JvmStatic
    fun isLive(): Boolean = hasAccount() && getAccountType() in setOf("1", "6")

    /** 跟单（ST）账户 */
    @JvmStatic
    fun isStAccount(): Boolean = getAccountType() == "5"

    /**
     * Needs both a token and accountType "5". A stored "5" left after the token is cleared no
     * longer counts here.
     */
    @JvmStatic
    fun isStLogin(): Boolean = isLoggedIn() && isStAccount()

    /**
     * setStPublic writes "1" or "0", so only setStPublic(true) makes this true.
     */
    @JvmStatic
    fun isStPublic(): Boolean = get("isStPublic") == "1"

    /** Whether the copy-trading account is a public signal provider. */
    @JvmStatic
    fun setStPublic(public: Boolean) = put("isStPublic", if (public) "1" else "0")

    /**
     * isLiveVirtual, isSignalAccount and isSuperLeverage have no setters here, so they stay false
     * unless their key holds "1".
     */
    @JvmStatic
    fun isLiveVirtual(): Boolean = get("isLiveVirtual") == "1"

    @JvmStatic
    fun isSignalAccount(): Boolean = get("isSignal") == "1"

    /**
     * Reads SpManager, not this prefs file, so clear() does not change its result.
     */
    @JvmStatic
    fun isNoLeverageAccount(): Boolean = SpManager.getLeverage() == "0"

    @JvmStatic
    fun isSuperLeverage(): Boolean = get("superLeverage") == "1"

    /** The copy-trading account, whose figures follow its copies (ShareMarketManager.refreshAccount, calcConversionRate) */
    @JvmStatic
    fun isSpreadAccount(): Boolean = isStAccount()

    /**
     * All three compare accountDealType exactly and case-sensitively. "3" counts as standard,
     * while "ECN" matches none of them.
     */
    @JvmStatic
    fun isStandardAccount(): Boolean = get("accountDealType") == "3"

    @JvmStatic
    fun isEcnAccount(): Boolean = get("accountDealType") == "ecn"

    @JvmStatic
    fun isRawAccount(): Boolean = get("accountDealType") == "raw"

    /**
     * Restricted only when tradeStatus is "2". An unset status or any other value allows trading.
     */
    @JvmStatic
    fun isTradeRestricted(): Boolean = get("tradeStatus") == "2"

    @JvmStatic
    fun setTradeStatus(status: String?) = put("tradeStatus", status)

    /**
     * Deposits are disabled only when depositStatus is exactly "2".
     */
    @JvmStatic
    fun isDepositDisabled(): Boolean = get("depositStatus") == "2"

    @JvmStatic
    fun setDepositStatus(status: String?) = put("depositStatus", status)

    /**
     * fundStatus is write-only in this object.
     */
    @JvmStatic
    fun setFundStatus(status: String?) = put("fundStatus", status)

    @JvmStatic
    fun isHasTradeSrc(): Boolean = hasAccount()

    /**
     * Uses the same key as getOneClickTradingType and setOneClickTradingType, and is true only for
     * "1".
     */
    @JvmStatic
    fun isNewTradeMode(): Boolean = get("oneClickTradingType") == "1"

    @JvmStatic
    fun isOrderStyleLocked(): Boolean = isStAccount()

    /**
     * An unset platform also counts as not MT4, so stop-limit stays enabled until "4" is stored.
     */
    @JvmStatic
    fun isStopLimitEnabled(): Boolean = !isMt4()

    /** 跟单账户当前的策略 ID */
    @JvmStatic
    fun getStrategyId(): String = get("strategyId")

    /** 账户级开关：下单确认中显示手续费 */
    @JvmStatic
    fun isFeeVisible(): Boolean = get("feeVisible") == "1"

    /** 跟随带收益保护的策略前，未确认过风险提示的账户需要先确认 */
    @JvmStatic
    fun isGrowthShieldConfirmRequired(): Boolean = get("growthShieldConfirmed") != "1"

    @JvmStatic
    fun getOneClickTradingType(): String = get("oneClickTradingType")

    @JvmStatic
    fun setOneClickTradingType(type: String?) = put("oneClickTradingType", type)

    // ---------------- 交易设置 ----------------

    /** 下单确认："1" 不再提示 */
    @JvmStatic
    fun getOrderConfirmation(): String = get("orderConfirmation")

    /**
     * Stored as given. Per the comment above, "1" means the prompt is no longer shown.
     */
    @JvmStatic
    fun setOrderConfirmation(state: String?) = put("orderConfirmation", state)

    @JvmStatic
    fun getFastCloseState(): String = get("fastCloseState")

    /**
     * fastCloseState and fastCloseCopyOrder are stored and read back raw, with no check on their
     * values.
     */
    @JvmStatic
    fun setFastCloseState(state: String?) = put("fastCloseState", state)

    @JvmStatic
    fun getFastCloseCopyOrder(): String = get("fastCloseCopyOrder")

    @JvmStatic
    fun setFastCloseCopyOrder(state: String?) = put("fastCloseCopyOrder", state)

    /**
     * The two quick-close confirm statuses are write-only in this object.
     */
    @JvmStatic
    fun setQuickCloseConfirmStatus(status: String?) = put("quickCloseConfirmStatus", status)

    @JvmStatic
    fun setQuickCloseAllConfirmStatus(status: String?) = put("quickCloseAllConfirmStatus", status)

    /** 登出：清空会话 */
    @JvmStatic
    fun clear() {
        // Removes every key in this file, tokens included, so isLoggedIn turns false at once.
        // Values kept outside this file, such as SpManager's leverage or the device id, are left
        // as they are.
        prefs.edit().clear().apply()
    }
}
