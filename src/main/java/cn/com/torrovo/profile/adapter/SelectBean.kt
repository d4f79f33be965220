/*
 * A selectable option that uses its title as its LabelProvider label; id may be absent and
 * isCanSelect can change.
 */
package cn.com.torrovo.profile.adapter

import android.content.Context
import androidx.annotation.Keep
import unnamed.LabelProvider

@Keep
data class SelectBean(
    val title: String,
    val id: String? = null,
    var isCanSelect: Boolean = true,
): LabelProvider {

    override fun getShowItemValue(): String {
        return title
    }
}
