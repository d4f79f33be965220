/*
 * One page of copier rows, with size, total and page number kept as strings.
 */
package cn.com.torrovo.data.strategy

import androidx.annotation.Keep

@Keep
data class StCopiersResBean(
    val content: MutableList<StCopiersListBean>?,
    val size: String?,
    val totalNum: String?,
    val page: String?
)
