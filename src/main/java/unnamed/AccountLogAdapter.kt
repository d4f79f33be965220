package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R

/**
 * The account activity entries of one day: each entry's time and what happened. It shows the
 * caller's list instance, so the caller changes that list and notifies.
 */
class AccountLogAdapter(
    private val context: Context,
    private val dataList: ArrayList<UserLogItem>,
) : RecyclerView.Adapter<AccountLogAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemAccountLogBinding.bind(view)
        val tvDateTime: TextView = binding.tvDateTime
        val tvContent: TextView = binding.tvContent
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_log, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]
        holder.tvDateTime.text = item.dateTime
        holder.tvContent.text = item.content
    }
}
