package unnamed

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.profile.adapter.ProfileItemBean
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The profile menu: group titles (TYPE_TITLE) over a grid of entries (TYPE_ITEM), each entry with
 * its icon, its name and an optional badge in its top right corner (an icon, an oversized icon or
 * a short text).
 */
class ProfileItemAdapter : BaseNodeAdapter() {

    init {
        addNodeProvider(TitleProvider())
        addNodeProvider(EntryProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int = (data[position] as ProfileItemBean).itemType

    private class TitleProvider : BaseNodeProvider() {
        override val itemViewType: Int = ProfileItemBean.TYPE_TITLE
        override val layoutId: Int = R.layout.item_profile_title

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setText(R.id.tvTitle, (item as ProfileItemBean).title)
        }
    }

    private class EntryProvider : BaseNodeProvider() {
        override val itemViewType: Int = ProfileItemBean.TYPE_ITEM
        override val layoutId: Int = R.layout.item_profile_entry

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as ProfileItemBean
            helper.setText(R.id.tvName, bean.title)
            bean.icon?.let { helper.setImageResource(R.id.ivIcon, it) }
            val badgeIcon = bean.rightTopIconOverSize ?: bean.rightTopIcon
            val badge = helper.getView<ImageView>(R.id.ivRightTop)
            if (badgeIcon != null && badgeIcon != 0) {
                badge.setImageResource(badgeIcon)
                badge.visibility = View.VISIBLE
            } else {
                badge.visibility = View.GONE
            }
            helper.setText(R.id.tvRightTop, bean.rightTopString)
                .setGone(R.id.tvRightTop, bean.rightTopString.isNullOrEmpty())
        }
    }
}

/**
 * Spacing of the profile menu: [horizontal] on both sides of each entry and [vertical] above each
 * group title except the first row.
 */
class ProfileItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val adapter = parent.adapter as? ProfileItemAdapter ?: return
        val type = adapter.getItemViewType(position)
        if (type == ProfileItemBean.TYPE_ITEM) {
            outRect.left = horizontal
            outRect.right = horizontal
        } else if (type == ProfileItemBean.TYPE_TITLE && position > adapter.headerLayoutCount) {
            outRect.top = vertical
        }
    }
}
