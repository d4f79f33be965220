/*
 * Shows the search hits as rows named through CountryAdapter.nameOf with type, and hides the
 * divider under the last row. setData swaps the whole list and redraws every row.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.account.ResidenceObjList

/**
 * The places that match a search on a residence picker level ([type] as in [CountryAdapter]), one
 * row each; tapping a row reports its position.
 */
class SearchResultAdapter(
    private val context: Context,
    list: List<ResidenceObjList>,
    private val type: Int
) : RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {

    /**
     * Being public to read lets callers look up the item at a reported position; only setData
     * replaces it.
     */
    var dataList: List<ResidenceObjList> = list
        private set

    private var onItemClick: ((View?, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClick = listener
    }

    fun setData(list: List<ResidenceObjList>) {
        dataList = list
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.requireViewById(R.id.tvCountryName)
        val gap: View = view.requireViewById(R.id.gapline)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_country_number, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = CountryAdapter.nameOf(dataList[position], type)
        // Only the last row loses its divider; after setData every row rebinds, so a row that was
        // last before gets its divider back.
        holder.gap.visibility = if (position == dataList.size - 1) View.GONE else View.VISIBLE
        // The position is read from the holder at tap time, so it stays correct after rows move;
        // it can be NO_POSITION (-1) while a row is being removed.
        holder.itemView.setOnClickListener { v -> onItemClick?.invoke(v, holder.bindingAdapterPosition) }
    }
}
