/*
 * Mutable holder for a question, its answer and an id, plus an expanded flag that starts false.
 */
package cn.com.torrovo.data.msg

import androidx.annotation.Keep

@Keep
class CSQuestsObj {
    var answer: String? = null
    var expanded = false
    var id: String? = null
    var quest: String? = null
}
