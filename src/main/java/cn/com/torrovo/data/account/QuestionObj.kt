/*
 * Holds a subject GUID, a description and an answer list, all nullable; as a plain class,
 * instances compare by reference.
 */
package cn.com.torrovo.data.account

import androidx.annotation.Keep

@Keep
class QuestionObj (
    var subjectGuid: String?,
    var description: String?,
    var answer: List<String>?
)
