package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

/**
 * The trading platforms of the live account form, of which one is picked: each shows its name and,
 * where it has one, its tag ("Recommended"). The list is the presenter's own, so it shows changes
 * after a redraw.
 */
open class PlatformAdapter(
    private val context: Context,
    private val list: List<LabelProvider>,
    // The account-type and currency lists move the frame to a tapped row themselves.
    private val selectOnClick: Boolean = false
) : RecyclerView.Adapter<PlatformAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var selectPosition = 0
    private var listener: OnItemClickListener? = null

    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.requireViewById(R.id.tvName)
        val label: TextView = view.requireViewById(R.id.tvLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_option, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        val selected = position == selectPosition
        holder.name.text = item.getShowItemValue()
        holder.name.setTextColor(ThemeUtils.getAttrColor(context,
            if (selected) R.attr.color_c1e1e1e_cebffffff else R.attr.color_ca61e1e1e_c99ffffff))
        if (selected) ViewClickUtils.applySelectedStyle(holder.name) else ViewClickUtils.applyNormalStyle(holder.name)
        holder.itemView.setBackgroundResource(
            if (selected) R.drawable.draw_shape_stroke_c1e1e1e_cebffffff_solid_c0a1e1e1e_c0affffff_r10
            else R.drawable.draw_shape_c0a1e1e1e_c0affffff_r10
        )
        val labelStr = item.getLabelStr(context)
        holder.label.text = labelStr
        holder.label.visibility = if (labelStr.isNullOrEmpty()) View.GONE else View.VISIBLE
        item.getLabelBgRes(context)?.takeIf { it != 0 }?.let { holder.label.setBackgroundResource(it) }
        holder.itemView.setOnClickListener {
            val clicked = holder.bindingAdapterPosition
            if (selectOnClick) {
                setSelectPosition(clicked)
                notifyDataSetChanged()
            }
            listener?.onItemClick(clicked)
        }
    }
}
