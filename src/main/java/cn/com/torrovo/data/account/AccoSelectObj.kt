/*
 * Holds the title and ID-type option lists; either may be null.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class AccoSelectObj(
    var accountTitleList: List<AccoSelectItem>? = null,
    var accountIdTypeList: List<AccoSelectItem>? = null,
)
