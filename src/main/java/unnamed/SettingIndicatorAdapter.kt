/*
 * Binds the chart-setting indicators onto the shared item_chart_setting layout, which serves both
 * headers and indicator rows. Each bind shows either the header text or the row. Taps on the row
 * or its switch go through dispatch to the callbacks set by setOnItemClick or setOnSwitchClick.
 * The switch's state comes only from dataType at bind time.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.trade.bean.ChartIndictorItemBean

/**
 * The indicators of the chart settings: a row without a type is a section header; an indicator
 * row has a switch that is on while the indicator is in use on the main chart (dataType 3) or
 * below it (dataType 8), and an arrow when its lines can be edited.
 */
class SettingIndicatorAdapter(
    private val context: Context,
    private val indicators: List<ChartIndictorItemBean>,
) : RecyclerView.Adapter<SettingIndicatorAdapter.Holder>() {

    private var onItemClick: ((position: Int) -> Unit)? = null
    private var onSwitchClick: ((position: Int) -> Unit)? = null

    fun setOnItemClick(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnSwitchClick(listener: (position: Int) -> Unit) {
        onSwitchClick = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val header: TextView = view.findViewById<TextView>(R.id.tvHeader)!!
        val row: View = view.findViewById<View>(R.id.llRow)!!
        val name: TextView = view.findViewById<TextView>(R.id.tvName)!!
        val arrow: View = view.findViewById<View>(R.id.ivArrow)!!
        val switch: SwitchCompat = view.findViewById<SwitchCompat>(R.id.switchEnable)!!
    }

    override fun getItemCount(): Int = indicators.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(context).inflate(R.layout.item_chart_setting, parent, false))
        // Each holder hides the layout's value and rise/fall views once, because no bind here
        // shows them; ?. allows a layout without them.
        holder.itemView.findViewById<View>(R.id.tvValue)?.visibility = View.GONE
        holder.itemView.findViewById<View>(R.id.viewRise)?.visibility = View.GONE
        holder.itemView.findViewById<View>(R.id.viewFall)?.visibility = View.GONE
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = indicators[position]
        // A null or empty type marks a header; the early return leaves the hidden row as it was
        // last bound.
        val isHeader = item.type.isNullOrEmpty()
        holder.header.visibility = if (isHeader) View.VISIBLE else View.GONE
        holder.row.visibility = if (isHeader) View.GONE else View.VISIBLE
        if (isHeader) {
            holder.header.text = item.indictor.orEmpty()
            return
        }
        // Falls back to the type when the indicator has no name.
        holder.name.text = item.indictor ?: item.type
        holder.arrow.visibility = if (IndicatorRegistry.isDetailSupported(item.type)) View.VISIBLE else View.GONE
        // Clearing the checked-change listener first keeps the isChecked set below from reporting
        // a change.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = item.dataType == 3 || item.dataType == 8
        // A click listener, so only a user's tap reaches onSwitchClick; the switch flips by itself
        // until the next bind resets it from dataType.
        holder.switch.setOnClickListener { dispatch(holder, onSwitchClick) }
        holder.row.setOnClickListener { dispatch(holder, onItemClick) }
    }

    private fun dispatch(holder: Holder, listener: ((Int) -> Unit)?) {
        // The position is read at tap time; NO_POSITION, for a row being removed, is dropped.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) listener?.invoke(position)
    }
}
