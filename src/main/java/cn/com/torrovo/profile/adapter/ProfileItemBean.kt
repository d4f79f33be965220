/*
 * Describes one profile list row as a BaseNode tree node, with an empty child list unless one is
 * given.
 */
package cn.com.torrovo.profile.adapter

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
data class ProfileItemBean(
    val title: String?,
    val icon: Int? = null,
    var rightTopIcon: Int? = null,
    var rightTopIconOverSize: Int? = null,
    var rightTopString: String? = null,
    val itemType: Int,
    override val childNode: List<BaseNode> = arrayListOf()
): BaseNode() {

    /**
     * Values for itemType, telling title rows apart from ordinary item rows.
     */
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_ITEM = 2
    }
}
