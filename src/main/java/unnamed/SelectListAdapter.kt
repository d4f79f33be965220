package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

/**
 * The rows of a bottom selection sheet. Item type 0 is a list to choose from, whose chosen row
 * shows a tick; item type 1 is a menu of actions, shown centred and without a choice. A row shows
 * an item's label (LabelProvider) or the item as text.
 */
class SelectListAdapter(
    private val context: Context,
    private var dataList: List<Any?>
) : RecyclerView.Adapter<SelectListAdapter.ViewHolder>() {

    /** Told which row was tapped; [action] is 1 when the row tapped is the one already chosen, else 0. */
    interface OnItemClickListener {
        fun onItemClick(position: Int, action: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = ViewCompat.requireViewById(view, R.id.tvSelectText)
        val check: ImageView = ViewCompat.requireViewById(view, R.id.ivSelectCheck)
    }

    private var selectIndex = -1
    private var itemType = 0
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setOnItemClickListener(block: (Int) -> Unit) {
        listener = object : OnItemClickListener {
            override fun onItemClick(position: Int, action: Int) = block(position)
        }
    }

    fun setData(dataList: List<Any?>, selectIndex: Int, itemType: Int) {
        this.dataList = dataList
        this.selectIndex = selectIndex
        this.itemType = itemType
        notifyDataSetChanged()
    }

    /** 0 makes the rows a list to choose from, 1 a menu of actions (see the class comment). */
    fun setSelectMode(selectMode: Int) {
        itemType = selectMode
    }

    fun setSelectIndex(selectIndex: Int) {
        this.selectIndex = selectIndex
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_list, parent, false))

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        holder.text.text = if (item is LabelProvider) item.getShowItemValue() else item?.toString().orEmpty()
        val isMenu = itemType == 1
        val chosen = !isMenu && position == selectIndex
        holder.text.gravity = if (isMenu) Gravity.CENTER else Gravity.CENTER_VERTICAL or Gravity.START
        holder.text.isSelected = chosen
        holder.check.visibility = if (chosen) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onItemClick(index, if (index == selectIndex) 1 else 0)
        }
    }
}
