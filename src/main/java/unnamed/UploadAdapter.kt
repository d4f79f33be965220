package unnamed

import android.widget.ImageView
import cn.com.torrovo.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The document photos of the ASIC upload step: a picked photo shows as a preview with a close icon,
 * and the empty last row is the slot that adds one.
 */
class UploadAdapter : BaseQuickAdapter<UploadItem, BaseViewHolder>(R.layout.item_kyc_poi_upload) {

    init {
        // Taps on the close icon and the upload area go to the child click listener.
        addChildClickViewIds(R.id.ivClose, R.id.clUpload)
    }

    override fun convert(holder: BaseViewHolder, item: UploadItem) {
        val empty = item.name.isNullOrEmpty() && item.uri == null && item.path.isNullOrEmpty()
        holder.setVisible(R.id.ivClose, !empty)
            .setVisible(R.id.ivUploadPreview, !empty)
            .setVisible(R.id.gpFileUpload, false)
            .setVisible(R.id.gpNoUpload, empty)
        if (empty) {
            holder.setBackgroundResource(R.id.clUpload, R.drawable.draw_shape_dotted_stroke_c1f1e1e1e_c262930_solid_cf5f5f5_c1a1d20_r10)
                .setText(R.id.tvSideType, R.string.photo_name)
        } else {
            holder.setBackgroundResource(R.id.clUpload, 0)
            val preview = holder.getView<ImageView>(R.id.ivUploadPreview)
            Glide.with(preview)
                .load(if (item.path.isNullOrEmpty()) item.uri else item.path)
                .placeholder(R.drawable.shape_placeholder)
                .error(R.drawable.shape_placeholder)
                .into(preview)
        }
    }
}
