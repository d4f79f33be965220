package cn.com.torrovo.common.view.popup.adapter

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.MultiItemEntity

@Keep
data class StCommunityFilterBean(
        val type: Int,
        val data: String,
        val requestData: String? = null,//请求参数
        val rating: String? = null,
        val filterGroupId: String? = null,
        val showTips: Boolean = false,//是否有更多筛选弹窗
        var selected: Boolean = false//是否被选中
) : MultiItemEntity {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_DETAIL = 2
    }

    /**
     * The item type is type itself, so it should be TYPE_TITLE or TYPE_DETAIL to match the
     * declared types.
     */
    override val itemType: Int get() {
        return type
    }
}
