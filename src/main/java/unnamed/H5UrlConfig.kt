package unnamed

import android.net.Uri

/**
 * 个人中心入口的 H5 页面地址（当前 H5 域名下）
 */
object H5UrlConfig {

    /** 转账 */
    @JvmStatic
    fun transferUrl(): String = Uri.parse(DomainConfig.getCurrentH5Url() + "h5/feature/transfer").buildUpon()
        .appendQueryParameter("theme", ThemeHelper.getThemeName())
        .build().toString()
}
