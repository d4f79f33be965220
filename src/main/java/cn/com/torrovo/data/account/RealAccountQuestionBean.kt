/*
 * Holds a nullable question ID and a nullable list of integer answers, both null until set.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class RealAccountQuestionBean {
    var answers: List<Int>? = null
    var questionId: Int? = null
}
