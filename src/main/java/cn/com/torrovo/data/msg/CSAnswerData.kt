package cn.com.torrovo.data.msg

import androidx.annotation.Keep

/**
 * The answer to one help-centre question (consult/answer).
 */
@Keep
class CSAnswerData {
    var obj: CSQuestsObj? = null
}
