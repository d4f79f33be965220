package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.ShareButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The share sheet's buttons (edit, copy link, save, Facebook, more): an icon over a title. */
class ButtonAdapter : BaseQuickAdapter<ShareButton, BaseViewHolder>(R.layout.item_share_button) {

    fun dataList(): MutableList<ShareButton> = data

    fun submitList(list: List<ShareButton>?) {
        setList(list)
    }

    override fun convert(holder: BaseViewHolder, item: ShareButton) {
        holder.setImageResource(R.id.ivIcon, item.icon)
            .setText(R.id.tvTitle, item.title)
    }
}
