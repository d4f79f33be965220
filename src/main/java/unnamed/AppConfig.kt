/*
 * Holds runtime configuration. The maintenance flag and message live only in memory. The contact
 * email is kept in memory and also written to the "app_config" preferences, and init reads it
 * back. Feature switches are read from those same preferences by name, with two defaults:
 * isFeatureEnabled treats an unsaved switch as off, and brandFeature treats it as on. Regulation
 * and language checks read SpManager instead. init must run before getSupportEmail can return an
 * email saved in an earlier process.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.storage.SpManager

/**
 * 应用运行时配置：服务端下发的维护状态、交易时区、客服邮箱，以及按名称保存的功能开关
 *
 * 功能开关保存在 SharedPreferences "app_config"（键为开关名），没有保存过的开关为关闭；
 * 品牌功能（Facebook 登录、WhatsApp 验证码、卡片等）的开关同样按名称读取，默认打开。
 */
object AppConfig {

    /**
     * Stored in the same "app_config" preferences as the feature switches.
     */
    private const val KEY_CONTACT_EMAIL = "contact_email"

    /**
     * Lazy, so the application context is first used when a value is first read.
     */
    private val prefs: SharedPreferences by lazy {
        VauApplication.context.getSharedPreferences("app_config", Context.MODE_PRIVATE)
    }

    /** 可调试的包才打开调试功能 */
    val DEBUG: Boolean
        get() = LogUtil.isEnabled()

    /** 交易服务器时区相对 UTC 的小时数 */
    @JvmStatic
    var timeZoneOffset: Int = 0

    /** 是否显示 Promo 标签页 */
    @JvmStatic
    var promoTabState: Boolean = true

    /**
     * These are not persisted, so they reset to false and empty on every process start.
     */
    private var maintenanceShow = false
    private var maintenanceMessage = ""
    private var contactEmail = ""

    /** 启动时读回保存的配置 */
    @JvmStatic
    fun init() {
        // An empty string when nothing was saved.
        contactEmail = prefs.getString(KEY_CONTACT_EMAIL, null) ?: ""
    }

    @JvmStatic
    fun isMaintenance(): Boolean = maintenanceShow

    @JvmStatic
    fun setMaintenanceShow(show: Boolean) {
        maintenanceShow = show
    }

    @JvmStatic
    fun getMaintenanceMessage(): String = maintenanceMessage

    @JvmStatic
    fun setMaintenanceMessage(message: String) {
        maintenanceMessage = message
    }

    /** 客服邮箱（联系我们接口返回） */
    @JvmStatic
    fun saveContactEmail(email: String) {
        // The field is set first, so getSupportEmail returns the new email at once. apply writes
        // the preferences in the background.
        contactEmail = email
        prefs.edit().putString(KEY_CONTACT_EMAIL, email).apply()
    }

    @JvmStatic
    fun getSupportEmail(): String = contactEmail

    /** 读写图片所需的存储权限 */
    @JvmStatic
    fun getStoragePermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (TIRAMISU) and later ask only for image media access. Older versions ask
            // for both external storage permissions.
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    /** 服务端按名称下发的功能开关 */
    @JvmStatic
    fun isFeatureEnabled(name: String): Boolean = prefs.getBoolean(name, false)

    /**
     * Defaults to true, unlike isFeatureEnabled, so a brand feature stays on until a false is
     * stored under its name.
     */
    private fun brandFeature(name: String): Boolean = prefs.getBoolean(name, true)

    /**
     * The brand's tab set with markets and copy trading. MainFragment picks its pages by it when it
     * is built, and the bottom bar its labels by the markets tab switch, so both read that switch
     * (the server's copy-trading entrance switch changes while the app runs).
     */
    @JvmStatic
    fun isStEnabled(): Boolean = isMarketsTabEnabled()

    /** ASIC 监管（澳大利亚，区号 61）的账户 */
    @JvmStatic
    fun isAsic(): Boolean = SpManager.getSuperviseNum("") == "1"

    /**
     * Spaces and a leading "+" are removed first: " +61 " gives true, while "610" and null give
     * false.
     */
    @JvmStatic
    fun isAsicCountry(countryNum: String?): Boolean = countryNum?.trim()?.removePrefix("+") == "61"

    /**
     * This and each switch below it reads its own preferences key through brandFeature.
     */
    @JvmStatic
    fun isSuperviseV2(): Boolean = brandFeature("supervise_v2_enabled")

    @JvmStatic
    fun isWhatsAppEnabled(): Boolean = brandFeature("whatsapp_otp_enabled")

    @JvmStatic
    fun isAlternateSmsSendType(): Boolean = brandFeature("sms_send_type_switch_enabled")

    @JvmStatic
    fun isFacebookLoginEnabled(): Boolean = brandFeature("facebook_login_enabled")

    @JvmStatic
    fun isGoogleLoginEnabled(): Boolean = brandFeature("google_login_enabled")

    @JvmStatic
    fun isTitleBarEnabled(): Boolean = brandFeature("login_title_bar_enabled")

    @JvmStatic
    fun isPasskeyLoginEnabled(): Boolean = brandFeature("passkey_login_enabled")

    @JvmStatic
    fun isOptionBEnabled(): Boolean = brandFeature("login_option_b_enabled")

    @JvmStatic
    fun isCardEnabled(): Boolean = brandFeature("card_enabled")

    @JvmStatic
    fun isMarketsTabEnabled(): Boolean = brandFeature("markets_tab_enabled")

    @JvmStatic
    fun isSignalVisible(): Boolean = brandFeature("signal_visible")

    @JvmStatic
    fun isVerified(): Boolean = brandFeature("signal_verified_badge")

    @JvmStatic
    fun isAlternativeChannelEnabled(): Boolean = brandFeature("alternative_channel_enabled")

    @JvmStatic
    fun isVibrateEnabled(): Boolean = brandFeature("kline_vibrate_enabled")

    @JvmStatic
    fun isLandscapeToolbarEnabled(): Boolean = brandFeature("landscape_toolbar_enabled")

    /** 资金检查已完成时不再请求 */
    @JvmStatic
    fun isFundCheckEnabled(): Boolean = isFeatureEnabled("fund_check_enabled")

    /** 用户选择隐藏金额 */
    @JvmStatic
    fun isAmountHidden(): Boolean = isFeatureEnabled("amount_hidden")

    /** 俄语包的条款页 */
    @JvmStatic
    fun isRuPackage(): Boolean = SpManager.getLanguageLang() == "ru"
}
