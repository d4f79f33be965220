/*
 * Holds a nullable list of newsletter items, so callers must handle null as well as an empty list.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep

@Keep
class NewsLetterDataBean(
    val obj: List<NewsLetterObjData>?
)
