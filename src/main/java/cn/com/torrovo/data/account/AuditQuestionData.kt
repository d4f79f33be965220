/*
 * Wraps one AuditQuestionObjData payload as the data field of a BaseBean response.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

import cn.com.torrovo.data.BaseBean

@Keep
data class AuditQuestionData(
    var data: AuditQuestionObjData
): BaseBean()
