package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

/**
 * The counts of a review list; pending is how many wait for review.
 */
@Keep
data class StProfileCopyPageTotalsBean(
    var pending: String? = null,
)
