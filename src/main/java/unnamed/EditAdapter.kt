/*
 * Lists the share sheet's edit toggles. The owner replaces the rows with submitList. dataList
 * returns the adapter's own list, so a change made through it shows only after the rows are
 * redrawn.
 */
package unnamed

import android.widget.TextView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.ShareEditData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The share sheet's edit toggles (watermark, user name, account number): each shows its name and
 * a tick while it is on.
 */
class EditAdapter : BaseQuickAdapter<ShareEditData, BaseViewHolder>(R.layout.item_share_edit) {

    fun dataList(): MutableList<ShareEditData> = data

    fun submitList(list: List<ShareEditData>?) {
        setList(list)
    }

    /**
     * The id is the row position, so a row's id changes when rows before it are added or removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun convert(holder: BaseViewHolder, item: ShareEditData) {
        // Each of the three known type constants gets a localized name. Any other title is shown
        // as it is, and a null title shows as an empty string.
        val title = when (item.title) {
            ShareEditData.TYPE_ACCOUNT_NO -> context.getString(R.string.account_no)
            ShareEditData.TYPE_WATERMARK -> context.getString(R.string.watermark)
            ShareEditData.TYPE_USERNAME -> context.getString(R.string.username)
            else -> item.title.orEmpty()
        }
        holder.setText(R.id.tvTitle, title)
            .setVisible(R.id.ivCheck, item.isSelect)
        val titleView = holder.getView<TextView>(R.id.tvTitle)
        if (item.isSelect) ViewClickUtils.applySelectedStyle(titleView) else ViewClickUtils.applyNormalStyle(titleView)
    }
}
