package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.init.ShareProductData

/**
 * 自选推荐的品种格子：品种名、涨跌幅，以及是否选中要加入自选的勾选框；点一格交给 [OnItemClickListener]。
 */
class WatchlistRecommendAdapter(
    private val context: Context,
    val items: List<ShareProductData>,
) : RecyclerView.Adapter<WatchlistRecommendAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(i: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSymbol: TextView = view.findViewById(R.id.tvSymbol)
        val tvRose: TextView = view.findViewById(R.id.tvRose)
        val ivCheck: ImageView = view.findViewById(R.id.ivCheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_watchlist_recommend, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvSymbol.text = item.symbol
        val rose = item.rose
        holder.tvRose.text = "${if (rose > 0) "+" else ""}${NumberFormatUtils.format(rose.toString(), 2)}%"
        holder.tvRose.setTextColor(
            context.getColor(if (rose < 0) R.color.cf44040 else R.color.c00c79c)
        )
        holder.ivCheck.setImageResource(
            if (item.isOptionSelected) R.drawable.icon2_cb_square else R.drawable.icon2_cb_square_uncheck
        )
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(index)
        }
    }
}
