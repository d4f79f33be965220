package unnamed

import android.widget.ImageView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.NewGuideInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The pages of the new-version guide: a picture, its title and its text, one page each. */
class GuidePageAdapter : BaseQuickAdapter<NewGuideInfo, BaseViewHolder>(R.layout.item_new_version_guide) {

    override fun convert(holder: BaseViewHolder, item: NewGuideInfo) {
        ImageLoader.loadImage(context, item.imageUrl, holder.getView<ImageView>(R.id.ivGuide))
        holder.setText(R.id.tvGuideTitle, item.title)
            .setText(R.id.tvGuideContent, item.content)
            .setGone(R.id.tvGuideContent, item.content.isNullOrEmpty())
    }
}
