package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.HintLocalData

// The lists of the information sheets: rows of text (a title and its explanation), with or
// without an icon. The adapters show the caller's list itself, so a caller that changes the list
// only has to notify them.

private fun TextView.showOrHide(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}

/**
 * Rows of an information sheet: a HintLocalData shows its title and its text, any other item
 * shows as text.
 */
class InfoListAdapter(
    private val context: Context,
    private val dataList: List<Any?>
) : RecyclerView.Adapter<InfoListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, R.id.tvInfoTitle)
        val content: TextView = ViewCompat.requireViewById(view, R.id.tvInfoContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_info_list, parent, false))

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (val item = dataList[position]) {
            is HintLocalData -> {
                holder.title.showOrHide(item.title)
                holder.content.showOrHide(item.content)
            }
            else -> {
                holder.title.showOrHide(null)
                holder.content.showOrHide(item?.toString())
            }
        }
    }
}

/** Rows of an information sheet with an icon beside the title and the text of each row. */
class IconListAdapter(
    private val context: Context,
    private val dataList: List<HintLocalData>
) : RecyclerView.Adapter<IconListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = ViewCompat.requireViewById(view, R.id.ivItemIcon)
        val title: TextView = ViewCompat.requireViewById(view, R.id.tvItemTitle)
        val content: TextView = ViewCompat.requireViewById(view, R.id.tvItemContent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_icon_list, parent, false))

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        when {
            item.icon != null -> holder.icon.setImageDrawable(item.icon)
            item.imgRes != 0 -> holder.icon.setImageResource(item.imgRes)
            else -> holder.icon.setImageDrawable(null)
        }
        holder.icon.visibility = if (item.icon == null && item.imgRes == 0) View.GONE else View.VISIBLE
        holder.title.showOrHide(item.title)
        holder.content.showOrHide(item.content)
    }
}
