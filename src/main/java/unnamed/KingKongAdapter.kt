package unnamed

import android.widget.ImageView
import cn.com.torrovo.R
import cn.com.torrovo.data.trade.KingKongSolt
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The shortcut entries of the home page: an icon (the dark one on the dark theme) and a name.
 * A tap hands the entry to the listener.
 */
class KingKongAdapter : BaseQuickAdapter<KingKongSolt?, BaseViewHolder>(R.layout.item_king_kong) {

    fun setOnItemClickListener(listener: OnItemClickListener) {
        setOnItemClickListener { _, _, position -> listener.onItemClick(getItemOrNull(position)) }
    }

    override fun convert(holder: BaseViewHolder, item: KingKongSolt?) {
        holder.setText(R.id.tvName, item?.name.orEmpty())
        val url = if (ThemeHelper.isLightTheme()) item?.iconUrl else item?.iconUrlDark ?: item?.iconUrl
        Glide.with(context).load(url).into(holder.getView<ImageView>(R.id.ivIcon))
    }
}
