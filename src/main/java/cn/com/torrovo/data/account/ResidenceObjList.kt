/*
 * Describes one residence location by its city, province and country codes and names.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class ResidenceObjList {

    @JvmField
    var id: Int = 0
    @JvmField
    var cityCode: String? = null
    var cityNameCn: String? = null
    @JvmField
    var cityNameEn: String? = null
    var countryCode: String? = null
    @JvmField
    var countryNameEn: String? = null
    @JvmField
    var provinceCode: String? = null
    var provinceNameCn: String? = null
    @JvmField
    var provinceNameEn: String? = null
}
