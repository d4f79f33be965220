/*
 * Frees memory on request by clearing Glide's in-memory image cache and the pending market push
 * data in ShareMarketManager.socketDataMap. A single lazily created instance is handed out by
 * getInstance.
 */
package unnamed

import cn.com.torrovo.common.application.VauApplication
import com.bumptech.glide.Glide

/**
 * 主页面释放数据时的资源回收：图片内存缓存与未处理的行情推送缓存
 */
class AppResourceManager private constructor() {

    fun release() {
        // Glide requires clearMemory to be called on the main thread. The disk cache is left as it
        // is.
        Glide.get(VauApplication.context).clearMemory()
        ShareMarketManager.socketDataMap.clear()
    }

    companion object {
        private val manager by lazy { AppResourceManager() }

        @JvmStatic
        fun getInstance(): AppResourceManager = manager
    }
}
