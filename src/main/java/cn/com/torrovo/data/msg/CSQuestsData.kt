package cn.com.torrovo.data.msg

import androidx.annotation.Keep

/**
 * The questions of one help-centre department (consult/quests).
 */
@Keep
class CSQuestsData {
    var obj: List<CSQuestsObj>? = null
}
