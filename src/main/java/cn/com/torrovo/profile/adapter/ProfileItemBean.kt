package cn.com.torrovo.profile.adapter

import androidx.annotation.Keep
import unnamed.TreeNode

/**
 * itemType takes TYPE_TITLE or TYPE_ITEM; childNode defaults to empty for rows without children.
 */
@Keep
data class ProfileItemBean(
    val title: String?,
    val icon: Int? = null,
    var rightTopIcon: Int? = null,
    var rightTopIconOverSize: Int? = null,
    var rightTopString: String? = null,
    val itemType: Int,
    override val childNode: List<TreeNode> = arrayListOf()
): TreeNode() {

    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_ITEM = 2
    }
}
