/*
 * Fetches a non-blank image URL into Glide's cache through the application context, so later draws
 * find it cached.
 */
package unnamed

import cn.com.torrovo.common.application.VauApplication
import com.bumptech.glide.Glide

/**
 * 图片预加载：分享卡片上的二维码等图片先下载进 Glide 缓存，绘制卡片时直接取用
 */
object ICONManager {

    @JvmStatic
    fun preload(url: String?) {
        if (url.isNullOrBlank()) return
        Glide.with(VauApplication.context).load(url).preload()
    }
}
