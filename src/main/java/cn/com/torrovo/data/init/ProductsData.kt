/*
 * Pairs a currentTime string with a mutable ArrayList of ShareProductGroupsData; both fields are
 * var and nullable.
 */
package cn.com.torrovo.data.init

import androidx.annotation.Keep

@Keep
data class ProductsData(
    var currentTime: String?,
    var productList: ArrayList<ShareProductGroupsData>?
)
