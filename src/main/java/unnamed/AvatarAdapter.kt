package unnamed

import android.widget.ImageView
import cn.com.torrovo.R
import cn.com.torrovo.data.strategy.SelectAllPicBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The grid of avatar pictures to pick from; the picture whose url is [selected] shows a tick. */
class AvatarAdapter : BaseQuickAdapter<SelectAllPicBean.Obj, BaseViewHolder>(R.layout.item_avatar_select) {

    /** The url of the picked picture, or null while none is picked. */
    var selected: String? = null

    override fun convert(holder: BaseViewHolder, item: SelectAllPicBean.Obj) {
        ImageLoader.loadImage(context, item.url, holder.getView<ImageView>(R.id.ivAvatar), R.mipmap.ic_launcher)
        holder.setVisible(R.id.ivAvatarSelected, item.url != null && item.url == selected)
    }
}
