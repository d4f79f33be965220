package unnamed

import cn.com.torrovo.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The choices of where a picture comes from (camera, photo library…), one text row each. */
class CameraImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_camera_option) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvOption, item)
    }
}
