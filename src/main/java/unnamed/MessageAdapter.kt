/*
 * Shows the chat content of each message by position. The adapter keeps the caller's list, so the
 * caller must notify it after changing that list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.data.discover.Content

/** The chat messages of a live stream or of its replay, oldest first. */
class MessageAdapter(
    private val context: Context,
    private val list: List<Content>,
) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * The holder keeps the row binding, so each bind sets the text view directly.
     */
    class ViewHolder(val binding: ItemLiveMessageBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemLiveMessageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvContent.text = list[position].chatContent.ifNull()
    }

    override fun getItemCount(): Int = list.size
}
