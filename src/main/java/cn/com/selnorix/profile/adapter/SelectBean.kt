/*
 * Wraps a title string as a label item whose shown value is that title.
 */
package cn.com.selnorix.profile.adapter

import androidx.annotation.Keep

import unnamed.LabelItem

@Keep
data class SelectBean(val title: String) : LabelItem {
    override fun getShowItemValue(): String {
        return title
    }

}
