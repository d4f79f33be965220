/*
 * Shows nationality rows and reports taps by adapter position. The adapter holds the caller's
 * MutableList and changes it in place, so updateData also changes the list the caller passed in.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.SelectNationalityObjDetail

/** The nationalities that match a search, one row each; tapping a row reports its position. */
class NationalityAdapter(
    private val context: Context,
    val data: MutableList<SelectNationalityObjDetail>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NationalityAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /** Shows [list] in place of the rows shown now. */
    fun updateData(list: List<SelectNationalityObjDetail>) {
        // The list is cleared and refilled in place, and then every row is redrawn.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the row layout lacks this id.
         */
        val name: TextView = view.requireViewById(R.id.tvCountryName)
        val gap: View = view.requireViewById(R.id.gapline)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_country_number, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = data[position].nationality
        // Every row except the last shows the divider below it.
        holder.gap.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE
        // The position is read at tap time, so it reflects any moves since the row was bound. It
        // can be RecyclerView.NO_POSITION if the row has since been removed.
        holder.itemView.setOnClickListener { listener.onItemClick(holder.bindingAdapterPosition) }
    }
}
