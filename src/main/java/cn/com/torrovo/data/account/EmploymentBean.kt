/*
 * Carries the employment and finance questions as a BaseBean reply's data list.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep
import cn.com.torrovo.data.BaseBean

@Keep
data class EmploymentBean(
    var data: List<EmploymentQuestionObj>? = null
) : BaseBean()
