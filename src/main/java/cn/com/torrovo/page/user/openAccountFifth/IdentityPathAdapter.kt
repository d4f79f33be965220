/*
 * Binds one row per path in pathList plus a trailing add slot. Each bind checks whether the
 * position has a path to decide which views to show. Taps are forwarded to the listener as a
 * position and an action code. The adapter reads pathList afresh at each bind, so a change to the
 * list shows only after the owner notifies the adapter.
 */
package cn.com.torrovo.page.user.openAccountFifth

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import unnamed.ImageLoader

/**
 * The chosen photos of a proof, each with a delete button, and after them one slot that adds a
 * photo (showing [title]). Taps go to the listener: action 0 selects (replace or add), 1 deletes.
 */
class IdentityPathAdapter(
    private val context: Context,
    private val pathList: List<String>,
    private val title: String
) : RecyclerView.Adapter<IdentityPathAdapter.PathHolder>() {

    /**
     * actionType is 0 for a tap on the row and 1 for the delete button. position is the adapter
     * position at tap time, and it equals pathList.size for the add slot.
     */
    interface OnPathActionListener {
        fun onPathAction(position: Int, actionType: Int)
    }

    /**
     * While this is null, taps are dropped.
     */
    private var listener: OnPathActionListener? = null

    fun setListener(listener: OnPathActionListener?) {
        this.listener = listener
    }

    class PathHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gpNoUpload: View = itemView.findViewById(R.id.gpNoUpload)
        val tvSideType: TextView = itemView.findViewById(R.id.tvSideType)
        val ivUploadPreview: ImageView = itemView.findViewById(R.id.ivUploadPreview)
        val ivClose: ImageView = itemView.findViewById(R.id.ivClose)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathHolder =
        PathHolder(LayoutInflater.from(context).inflate(R.layout.item_kyc_poi_upload, parent, false))

    /**
     * The extra row is the add slot, so an empty list still shows one row.
     */
    override fun getItemCount(): Int = pathList.size + 1

    override fun onBindViewHolder(holder: PathHolder, position: Int) {
        // getOrNull returns null for the last position, which marks the add slot. For example,
        // with 2 paths, position 2 is the add slot.
        val path = pathList.getOrNull(position)
        holder.gpNoUpload.visibility = if (path == null) View.VISIBLE else View.GONE
        holder.ivUploadPreview.visibility = if (path == null) View.GONE else View.VISIBLE
        holder.ivClose.visibility = if (path == null) View.GONE else View.VISIBLE
        holder.tvSideType.text = title
        if (path != null) {
            ImageLoader.loadImage(context, Uri.parse(path), holder.ivUploadPreview, R.drawable.shape_placeholder)
        }
        // The position is read when the click happens, not captured at bind time, so a row that
        // moved after a deletion reports its current place. It can be RecyclerView.NO_POSITION
        // (-1).
        holder.itemView.setOnClickListener {
            listener?.onPathAction(holder.bindingAdapterPosition, 0)
        }
        // ivClose is hidden on the add slot, so action 1 only comes from photo rows.
        holder.ivClose.setOnClickListener {
            listener?.onPathAction(holder.bindingAdapterPosition, 1)
        }
    }
}
