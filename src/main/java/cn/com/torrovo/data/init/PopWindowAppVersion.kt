package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * The app version offered by the start-up pop-up: forceFlag, versionName, download path and the
 * release notes.
 */
@Keep
data class PopWindowAppVersion(
    var forceFlag: Int? = null,
    var versionName: String? = null,
    var dlPath: String? = null,
    var introduction: String? = null,
)
