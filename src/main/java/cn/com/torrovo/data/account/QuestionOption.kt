/*
 * Option with id, desc and priority that hands its label to any LabelProvider consumer through
 * getShowItemValue.
 */
package cn.com.torrovo.data.account

import android.content.Context

import androidx.annotation.Keep

import unnamed.LabelProvider

@Keep
data class QuestionOption(
    var id: Int?,
    var desc: String?,
    var priority: String?

) : LabelProvider {

    /**
     * Returns desc, or an empty string when desc is null, so callers get a non-null label.
     */
    override fun getShowItemValue(): String {
        return desc ?: ""
    }

}
