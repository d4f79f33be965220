package cn.com.torrovo.page.user.openAccountThird

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.Currency
import unnamed.ThemeUtils
import unnamed.ViewClickUtils

/**
 * One option per row of the currencies of the chosen account type; the selected one is framed and bold.
 */
class OpenAccountCurrencyAdapter(
    private val context: Context,
    private val list: List<Currency>
) : RecyclerView.Adapter<OpenAccountCurrencyAdapter.ViewHolder>() {

    interface OnCurrencyItemClickListener {
        fun onItemClick(position: Int)
    }

    private var selectPosition = 0
    private var listener: OnCurrencyItemClickListener? = null

    fun setSelectPosition(position: Int) {
        selectPosition = position
    }

    fun setOnItemClickListener(listener: OnCurrencyItemClickListener) {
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
        holder.label.visibility = View.GONE
        holder.itemView.setOnClickListener {
            val clicked = holder.bindingAdapterPosition
            setSelectPosition(clicked)
            notifyDataSetChanged()
            listener?.onItemClick(clicked)
        }
    }
}
