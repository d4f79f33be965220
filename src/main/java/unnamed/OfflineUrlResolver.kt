/*
 * Maps a web URL to a file in a downloaded offline package, or returns it unchanged so it loads
 * online. resolve prefers the package config stored under the business type and falls back to the
 * passed config. It rewrites only the entry page and static js, css, woff and ttf files under
 * "assets". Fallbacks to online for the entry page are reported.
 */
package unnamed

import cn.com.torrovo.offline.webview.OfflineWebManager
import cn.com.torrovo.offline.webview.info.OfflineConfigData
import cn.com.torrovo.util.GsonUtil
import org.json.JSONObject

class OfflineUrlResolver : OfflinePathResolver {
    override fun resolve(oldUrl: String, configData: OfflineConfigData): String {
        if (oldUrl.isBlank()) return oldUrl
        // The stored config takes priority; the passed config is used when nothing parses from
        // storage.
        val historyData = GsonUtil.fromJson(
            OfflineWebManager.storage.getString(configData.businessType, ""),
            OfflineConfigData::class.java
        ) ?: configData
        val absolutelyUrl = UrlMatcher.getAbsolutelyUrl(oldUrl)
        val isOfflineView = historyData.isEnable() && historyData.isCodePass == true
        val hasAbsoluteUrl = !absolutelyUrl.isNullOrBlank()
        val isCurrentArchive = configData.isMatch(oldUrl)
        // Goes online only when all three hold: the stored package is not both enabled and
        // verified, the URL has no absolute part, and it matches the current archive.
        if (!(isOfflineView || hasAbsoluteUrl || !isCurrentArchive)) {
            OfflineWebManager.reporter?.report("offline_new_online_req", JSONObject().apply {
                put("businessType", configData.businessType)
                put("pkg_version", configData.version)
            })
            // 离线包不可用，使用在线地址
            return oldUrl
        }
        if (historyData.isCanUse != true) return oldUrl
        val offlinePrefix = OfflinePackageHelper.getOfflinePrefix(historyData)
        // Without an absolute part, only the entry page is served offline: a matching URL becomes
        // the offline prefix plus index.html.
        if (absolutelyUrl.isNullOrEmpty()) {
            // 离线包地址
            return if (configData.isMatch(oldUrl)) {
                "${offlinePrefix}index.html"
            } else {
                OfflineWebManager.reporter?.report(
                    "offline_new_online_req",
                    JSONObject().apply {
                        put("businessType", configData.businessType)
                        put("pkg_version", configData.version)
                    }
                )
                oldUrl
            }
        }
        if (isNotStaticResource(absolutelyUrl)) return oldUrl
        val prefix = getAssetPrefix(absolutelyUrl)
        if (prefix.isBlank()) return oldUrl
        val indexOfAssets = oldUrl.indexOf(prefix)
        if (indexOfAssets < 0) return oldUrl
        val endOffset = indexOfAssets + prefix.length
        if (endOffset >= oldUrl.length) {
            return oldUrl
        }
        // Example: a URL ending in /assets/app.js yields "/app.js" after the first "assets", so
        // the result is offlinePrefix + "assets/app.js".
        val fsFilePath = oldUrl.substring(endOffset)
        if (fsFilePath.isBlank()) return oldUrl
        return offlinePrefix + prefix + fsFilePath
    }

    private fun isNotStaticResource(absUrl: String): Boolean {
        return !absUrl.endsWith("js") && !absUrl.endsWith("css") && !absUrl.endsWith(
            "woff"
        ) && !absUrl.endsWith("ttf")
    }

    private fun getAssetPrefix(absUrl: String): String {
        return if (absUrl.endsWith("css") || absUrl.endsWith("woff") || absUrl.endsWith("ttf") || absUrl.endsWith(
                "js"
            )
        ) {
            "assets"
        } else {
            ""
        }
    }
}
