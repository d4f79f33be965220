package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * One employment and finance question of the account application, with the options to choose from.
 */
@Keep
data class EmploymentQuestionObj(
    var questionId: String? = null,
    var desc: String? = null,
    var questionOptions: List<QuestionOption>? = null,
)
