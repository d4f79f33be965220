package cn.com.torrovo.common.vm

import androidx.lifecycle.viewModelScope
import cn.com.torrovo.common.mvvm.base.BaseViewModel
import cn.com.torrovo.offline.webview.OfflineWebManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiClient
import unnamed.JsonUtils
import unnamed.ThemeHelper

/**
 * 离线包（H5 本地资源）配置：按来源（启动、回到前台、切换账户）拉取最新的离线包版本，交给 OfflineWebManager
 */
class OffLineViewModel : BaseViewModel() {

    /**
     * Asks for the latest package of each business type and keeps the enabled ones. A package
     * whose version is already known keeps its state; a new version replaces the old entry and is
     * not used until it has been fetched and checked. The list is stored so the next start reads
     * it before any request.
     */
    fun getOffLineConfig(source: String) {
        if (!OfflineWebManager.isEnabled()) return
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    ApiClient.networkApi().getLatestPackageVersion(source, ThemeHelper.getOsVersion())
                }
                if (!response.isSuccess()) return@launch
                val configMap = OfflineWebManager.getConfigMap()
                val kvStore = OfflineWebManager.getKvStore()
                response.data().orEmpty().forEach { data ->
                    val type = data.businessType
                    if (type.isNullOrBlank()) return@forEach
                    if (!data.isEnable()) {
                        configMap.remove(type)
                        return@forEach
                    }
                    if (configMap[type]?.version == data.version) return@forEach
                    configMap[type] = data
                    kvStore.encode(type, JsonUtils.encode(data))
                }
                kvStore.encode("key_last_data_cache", JsonUtils.encode(configMap))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
