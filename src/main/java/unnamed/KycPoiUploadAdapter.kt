/*
 * Binds each KycUploadBean to an upload card, shown in one of three states. The states are an
 * empty placeholder with a front or back side image, a document card for pdf/doc/docx files, and
 * an image preview loaded from the path or uri. Taps on the close icon and the upload area are
 * sent through the base adapter's child-click listener.
 */
package unnamed

import androidx.appcompat.widget.AppCompatImageView
import cn.com.torrovo.R
import cn.com.torrovo.data.kyc.KycUploadBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bumptech.glide.request.RequestOptions

class KycPoiUploadAdapter :
    BaseListAdapter<KycUploadBean>(R.layout.item_kyc_poi_upload) {

    /**
     * Resolved from the theme attribute once, on first use, and reused for every later bind.
     */
    private val frontSideBgRes by lazy {
        ThemeUtils.getAttrResId(context, R.attr.imgKycPoiFrontSideBg)
    }

    private val backSideBgRes by lazy {
        ThemeUtils.getAttrResId(context, R.attr.imgKycPoiBackSideBg)
    }

    init {
        addChildClickViewIds(R.id.ivClose, R.id.clUpload)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: KycUploadBean,
    ) {
        bindUpload(holder, item)
    }

    private fun bindUpload(
        holder: BaseViewHolder,
        bean: KycUploadBean,
    ) {
        // An item counts as not uploaded only when it has neither a path nor a uri.
        if (bean.path.isNullOrEmpty() && bean.uri == null) {
            val bgRes =
                when {
                    bean.isFront -> frontSideBgRes
                    else -> backSideBgRes
                }
            holder
                .setVisible(R.id.ivClose, false)
                .setVisible(R.id.ivUploadPreview, false)
                .setVisible(R.id.gpFileUpload, false)
                .setVisible(R.id.gpNoUpload, true)
                .setBackgroundResource(
                    R.id.clUpload,
                    R.drawable.draw_shape_dotted_stroke_c1f1e1e1e_c262930_solid_cf5f5f5_c1a1d20_r10,
                ).apply {
                    setImageResource(R.id.ivCardBg, bgRes)
                    setText(R.id.tvSideType, bean.name)
                }
        } else if (bean.type == "pdf" || bean.type == "doc" || bean.type == "docx") {
            // File types are matched exactly and are case-sensitive. The title counts from one, so
            // the item at position 0 shows the document string followed by "1".
            holder
                .setVisible(R.id.ivClose, true)
                .setVisible(R.id.ivUploadPreview, false)
                .setVisible(R.id.gpFileUpload, true)
                .setVisible(R.id.gpNoUpload, false)
                .setText(R.id.tvFileTitle, context.getString(R.string.document) + (holder.bindingAdapterPosition + 1))
                .setBackgroundResource(R.id.clUpload, R.drawable.shape_stroke_c1f1e1e1e_solid_c1fff8e5c_r10)
        } else {
            holder
                .setVisible(R.id.ivClose, true)
                .setVisible(R.id.ivUploadPreview, true)
                .setVisible(R.id.gpFileUpload, false)
                .setVisible(R.id.gpNoUpload, false)
                .setBackgroundResource(R.id.clUpload, 0)
                .apply {
                    val ivUploadPreview = getView<AppCompatImageView>(R.id.ivUploadPreview)
                    // A non-empty path is preferred and the uri is used otherwise. The placeholder
                    // shape shows while loading and on error.
                    ImageLoader.loadImage(ivUploadPreview,
                        url = if (bean.path.isNullOrEmpty()) bean.uri else bean.path,
                        imageView = ivUploadPreview,
                        options = RequestOptions()
                            .placeholder(R.drawable.shape_placeholder)
                            .error(R.drawable.shape_placeholder),
                    )
                }
        }
    }
}
