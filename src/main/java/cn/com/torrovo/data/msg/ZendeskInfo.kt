/*
 * Holds five nullable text values, each defaulting to empty, and @Keep stops code shrinking from
 * removing or renaming the class.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
data class ZendeskInfo(
    /**
     * country Name
     */
    var countryName:String? = "",
    var langCode:String? = "",
    var userJWT:String? = "",
    /**
     * 等级
     */
    var tierCode:String? = "",
    /**
     * vip人员
     */
    var vipBlackList:String? = ""
)
