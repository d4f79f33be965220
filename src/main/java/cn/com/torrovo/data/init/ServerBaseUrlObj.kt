package cn.com.torrovo.data.init

import androidx.annotation.Keep

/**
 * Flags arrive as strings rather than numbers, so compare them with the text "0", "1" or "2" noted
 * on each field.
 */
@Keep
data class ServerBaseUrlObj(
    // 国内域名
    var domestic: BaseUrlBean? = null,
    // 国外域名
    var abroad: BaseUrlBean? = null,
    // 备用域名
    var config: BaseUrlConfig? = null,
    // 是否客户属于中国地区 0国内 1国外
    var currentCountry: String? = null,
    // 是否推荐域名 0没有 1有 2有强推
    var recommend: String? = null,
    // token
    var xtoken: String? = null,
    // 是否客户属于中国地区 0国内 1国外
    var userRegion: String? = null,
    // 是否客户属于中国地区 0国内 1国外
    var accountRegion: String? = null,
    // 是否客户属于中国地区 0国内 1国外
    var deviceRegion: String? = null,
    // 国家id
    var countryId: String? = null,
)
