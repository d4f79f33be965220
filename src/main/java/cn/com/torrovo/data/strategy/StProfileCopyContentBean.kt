package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * A copier row of the review list with its copies.
 */
@Keep
data class StProfileCopyContentBean(
    var strategyCopyListItem: List<StrategyCopyListItemBean>? = null,
)
