package cn.com.torrovo.data.account

import androidx.annotation.Keep

/**
 * Unlike the other fields, answer defaults to false rather than null.
 */
@Keep
data class AsicQuestionData(
    val isFreeze: Int? = null,
    val isPermanentlyFrozen: Int? = null,   //是否被永久冻结 		0:否			1:是
    val questionnaireNumber: Int? = null,
    val answer: Boolean? = false,   // true yes； false no
    val incorrectAnswerPrompt: String? = null,
    val jumpLink: String? = null
)
