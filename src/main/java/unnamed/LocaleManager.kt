/*
 * Resolves the app language from the values kept in SpManager and caches the chosen Locale and a
 * tag string in memory. It turns that language into the codes other parts need: a language code, a
 * captcha language type, a server code and a display name. setLocale is the one path that updates
 * both caches and storage together. On first use, getLocale derives a locale from the system, maps
 * it to a supported one and saves it.
 */
package unnamed

import android.text.TextUtils

import cn.com.torrovo.common.application.VauApplication
import cn.com.torrovo.common.storage.SpManager

import com.netease.nis.captcha.CaptchaConfiguration

import java.util.Locale

object LocaleManager {
    /**
     * Both caches are filled lazily by getLocale and getLocaleTag and replaced by setLocale.
     * Changing the SpManager values any other way leaves them stale.
     */
    private var currentLocale: Locale? = null
    private var currentLanguageTag: String? = null

    @JvmStatic
    fun getLocaleTag(): String {
        if (currentLanguageTag != null) {
            return currentLanguageTag!!
        }
        val code = SpManager.getLanguageLang()
        val region = SpManager.getLanguageRegion()

        // Indonesian is stored with the legacy "in" language code
        currentLanguageTag = if ("id_ID".equals(Locale(code, region).toString(), true)) "in_ID" else Locale(code, region).toString()


        return StringUtils.ifNull(currentLanguageTag, "en_US")
    }


    @JvmStatic
    fun getLocale(): Locale {
        if (currentLocale != null) {
            return currentLocale!!
        }
        val code = SpManager.getLanguageLang()
        // A non-empty saved language wins, and the saved region is used as stored, even if it is
        // empty.
        val locale = if (!TextUtils.isEmpty(code)) {
            Locale(code, SpManager.getLanguageRegion())
        } else {
            // No saved language yet: derive one from the system locale and persist it
            val systemLocale = LocaleResolver.getSystemLocale(VauApplication.context)
            val mappedLocale = mapToSupportedLocale(systemLocale)
            // setLocale must run before getLocaleDisplayName, because that method reads the region
            // back from SpManager to tell zh_TW from zh_CN and then saves the display name.
            setLocale(mappedLocale)
            getLocaleDisplayName(mappedLocale)
            mappedLocale
        }
        currentLocale = locale
        return currentLocale ?: Locale("en", "US")
    }

    @JvmStatic
    fun getLanguageCode(): String {
        val language = SpManager.getLanguageLang()
        val country = SpManager.getLanguageRegion()
        // Only zh is rewritten: zh with TW gives "tw" and zh with CN stays "zh". Any other
        // language, or zh with another region, passes through unchanged.
        var lang = language

        // Handle Chinese region-specific language codes
        if (language == "zh") {
            if (country == "TW") {
                lang = "tw"
            } else if (country == "CN") {
                lang = "zh"
            }
        }

        return lang
    }

    @JvmStatic
    fun setLocale(locale: Locale) {
        currentLocale = locale
        // Indonesian is normalized here: a tag of id_ID becomes in_ID, and the language id is
        // stored as "in", the legacy code that getServerLangCode maps from.
        currentLanguageTag = if ("id_ID".equals(locale.toString(), true)) "in_ID" else locale.toString()
        SpManager.setLanguageLang(if ("id".equals(locale.language, true)) "in" else locale.language)
        SpManager.setLanguageRegion(locale.country)
    }

    fun mapToSupportedLocale(systemLocale: Locale): Locale {
        val language = systemLocale.language
        val country = systemLocale.country

        // Only the language decides, except for zh. For example, pt_BR becomes pt_PT, zh_HK
        // becomes zh_CN, and any unlisted language, such as en_GB, becomes en_US.
        return when (language) {
            "de" -> Locale("de", "DE")
            "ja" -> Locale("ja", "JP")
            "kk" -> Locale("kk", "KZ")
            "ko" -> Locale("ko", "KR")
            "tr" -> Locale("tr", "TR")
            "uz" -> Locale("uz", "UZ")
            "es" -> Locale("es", "ES")
            "hi" -> Locale("hi", "IN")
            "in", "id" -> Locale("in", "ID")
            "fr" -> Locale("fr", "FR")
            "ru" -> Locale("ru", "RU")
            "th" -> Locale("th", "TH")
            "vi" -> Locale("vi", "VN")
            "ms" -> Locale("ms", "MY")
            "pt" -> Locale("pt", "PT")
            "ar" -> Locale("ar", "SA")
            "it" -> Locale("it", "IT")
            "tl", "fil" -> Locale("tl", "PH")
            "zh" -> if (country == "TW") Locale("zh", "TW") else Locale("zh", "CN")

            else -> Locale("en", "US")
        }
    }

    /**
     * Reads storage directly rather than the cache. "mn" has a captcha type here even though
     * mapToSupportedLocale never yields it, and unknown languages fall back to English.
     */
    fun getCaptchaLangType(): CaptchaConfiguration.LangType {
        val language = SpManager.getLanguageLang()
        val country = SpManager.getLanguageRegion()


        return when (language) {
            "zh" -> {
                if (country == "TW") {
                    CaptchaConfiguration.LangType.LANG_ZH_TW
                } else {
                    CaptchaConfiguration.LangType.LANG_ZH_CN
                }
            }
            "ar" -> CaptchaConfiguration.LangType.LANG_AR
            "de" -> CaptchaConfiguration.LangType.LANG_DE
            "ja" -> CaptchaConfiguration.LangType.LANG_JA
            "kk" -> CaptchaConfiguration.LangType.LANG_KK
            "ko" -> CaptchaConfiguration.LangType.LANG_KO
            "uz" -> CaptchaConfiguration.LangType.LANG_UZ
            "tr" -> CaptchaConfiguration.LangType.LANG_TR
            "es" -> CaptchaConfiguration.LangType.LANG_ES
            "hi" -> CaptchaConfiguration.LangType.LANG_HI
            "in", "id" -> CaptchaConfiguration.LangType.LANG_ID
            "fr" -> CaptchaConfiguration.LangType.LANG_FR
            "ru" -> CaptchaConfiguration.LangType.LANG_RU
            "th" -> CaptchaConfiguration.LangType.LANG_TH
            "vi" -> CaptchaConfiguration.LangType.LANG_VI
            "ms" -> CaptchaConfiguration.LangType.LANG_MS
            "pt" -> CaptchaConfiguration.LangType.LANG_PT
            "mn" -> CaptchaConfiguration.LangType.LANG_MN
            "it" -> CaptchaConfiguration.LangType.LANG_IT
            "tl" -> CaptchaConfiguration.LangType.LANG_FIL
            "fil" -> CaptchaConfiguration.LangType.LANG_FIL
            else -> CaptchaConfiguration.LangType.LANG_EN
        }
    }

    // 获取不同的国际化标签显示
    fun getServerLangCode(): String {
        val language = SpManager.getLanguageLang()
        // Maps stored codes to server codes: hi sends "in", in sends "id", zh with region TW sends
        // "hant" and other zh sends "hans", and ja sends "jp". Anything else is sent unchanged.
        val lang = when (language) {
            "hi" -> "in"
            "in" -> "id"
            "zh" -> if (SpManager.getLanguageRegion() == "TW") "hant" else "hans"
            "ja" -> "jp"
            else -> language
        }
        return lang
    }

    fun isArabic(): Boolean {
        // Can trigger getLocale's first-run detection, which saves a language if none is stored
        // yet.
        return getLocale().language == "ar"
    }

    // 获取语言显示名称
    fun getLocaleDisplayName(locale: Locale): String {
        // The Chinese variant is chosen from the stored region, not from the country of the locale
        // argument.
        val country = SpManager.getLanguageRegion()

        val name = when (locale.language) {
            "zh" -> if (country == "TW") "繁體中文" else "简体中文"
            "ar" -> "عربي"
            "de" -> "Deutsch"
            "kk" -> "Қазақша"
            "ja" -> "日本語"
            "ko" -> "한국어"
            "uz" -> "O'zbek tili"
            "tr" -> "Türkçe"
            "es" -> "Español(España)"
            "hi" -> "हिन्दी"
            "in" -> "Bahasa Indonesia"
            "id" -> "Bahasa Indonesia"
            "fr" -> "Français"
            "ru" -> "P\u0443\u0441\u0441\u043a\u0438\u0439"
            "th" -> "ภาษาไทย"
            "vi" -> "Tiếng Việt"
            "ms" -> "Bahasa Melayu"
            "pt" -> "Português"
            "mn" -> "Монгол"
            "it" -> "Italiano"
            "tl" -> "Tagalog"
            "fil" -> "Tagalog"
            else -> "English (US)"
        }
        // Saving the name happens on every call, so calling this for a locale other than the
        // active one overwrites the stored display name.
        SpManager.setLanguageShowName(name)
        return name
    }
}
