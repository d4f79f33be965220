package cn.com.torrovo.offline.webview

import androidx.annotation.Keep

/**
 * An offline web package the configuration lists.
 */
@Keep
class UpdatePkgDataBean
