/*
 * Holds the question count as a string, an optional prompt and link, and a nullable, mutable
 * QuestionObj list.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
data class AuditQuestionObjData(
    var questionNum: String,
    val incorrectAnswerPrompt: String? = null,   // 回答提示
    val jumpLink: String? = null,   // 跳转链接
    var list: MutableList<QuestionObj>?,
)
