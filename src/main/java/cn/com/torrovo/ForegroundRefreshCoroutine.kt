/*
 * Requests offline data two seconds after the call, unless checkRecent is set and the last saved
 * request time is under ten minutes old.
 */
package cn.com.torrovo

import cn.com.torrovo.common.storage.SpManager
import kotlinx.coroutines.delay

internal suspend fun refreshForeground(main: MainFragmentMain<*, *>, checkRecent: Boolean) {
    // 10分钟内已请求过则跳过
    if (checkRecent && System.currentTimeMillis() - SpManager.getOfflineRequestTime() < 10 * 60 * 1000) return
    delay(2000)
    main.requestOfflineData("source_foreground")
}
