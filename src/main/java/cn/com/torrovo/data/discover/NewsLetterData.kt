/*
 * Response wrapper that adds a nullable NewsLetterDataBean payload to BaseBean.
 */
package cn.com.torrovo.data.discover

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class NewsLetterData(
    val data: NewsLetterDataBean?
): BaseBean()
