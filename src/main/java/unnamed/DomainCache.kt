/*
 * Keeps two JSON strings for domain switching in the private preferences file domain_cache: the
 * last sorted domains and the domain list used to request the configuration. Reads return empty
 * text when nothing was stored.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import cn.com.torrovo.common.application.VauApplication

/**
 * 域名切换的本地缓存：上次排序后的域名（JSON）与上次请求配置所用的域名列表（JSON）
 */
class DomainCache private constructor() {

    /**
     * Opened on first use, so the application context must exist by then.
     */
    private val prefs: SharedPreferences by lazy {
        VauApplication.context.getSharedPreferences("domain_cache", Context.MODE_PRIVATE)
    }

    /** Stores the sorted domains of the last update. */
    fun save(sortedJson: String?) {
        // Null is saved as empty text, and apply writes to disk in the background.
        prefs.edit().putString(KEY_SORTED, sortedJson.orEmpty()).apply()
    }

    /** Stores the domain list used to request the configuration. */
    fun saveDomainList(listJson: String?) {
        prefs.edit().putString(KEY_LIST, listJson.orEmpty()).apply()
    }

    companion object {
        private const val KEY_SORTED = "sorted_domains"
        private const val KEY_LIST = "domain_list"

        @JvmField
        val instance = DomainCache()

        @JvmStatic
        fun getSortedDomainsJson(): String = instance.prefs.getString(KEY_SORTED, "").orEmpty()

        @JvmStatic
        fun getDomainListJson(): String = instance.prefs.getString(KEY_LIST, "").orEmpty()
    }
}
