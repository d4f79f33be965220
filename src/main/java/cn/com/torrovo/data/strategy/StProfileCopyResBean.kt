/*
 * A page of copier review rows in content, plus a totalElements count.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StProfileCopyResBean(
    var content: List<StProfileCopyContentBean>? = null,
    var totalElements: Int? = null,
)
