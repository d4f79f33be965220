package unnamed

import android.widget.ImageView
import cn.com.torrovo.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The full-screen photo preview, one picture (a url or a file path) a page. */
class PhotoPreviewAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_preview) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.ivPhoto)
        Glide.with(imageView).load(item).into(imageView)
    }
}
