/*
 * Lists promotion rows from a fixed list and shows each item's event name through toDisplayText.
 * Each created holder gets its click handler once. The handler reads the holder's adapter position
 * at tap time, so a listener set or replaced later still receives taps.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.discover.PromoEventData

/** The promotions shown on the promo tab and during a live stream; a tap reports the row. */
class PromoAdapter(
    private val context: Context,
    val data: List<PromoEventData>,
) : RecyclerView.Adapter<PromoAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    class ViewHolder(val binding: ItemPromoBinding) : RecyclerView.ViewHolder(binding.root)

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(ItemPromoBinding.inflate(LayoutInflater.from(context), parent, false))
        holder.binding.root.setOnClickListener {
            // The position is read when the row is tapped, not when the holder is created, because
            // the holder is reused for other rows. NO_POSITION, which a row being removed or not
            // yet laid out reports, is dropped.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.binding.tvPromoName.text = item.eventsName.toDisplayText()
    }

    override fun getItemCount(): Int = data.size
}
