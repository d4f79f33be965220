/*
 * Keeps its own copy of the cards, which setCardList replaces as a whole. The holder's click
 * listener looks up the bean at tap time, and onBindViewHolder picks one of two card images from
 * the level.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.com.torrovo.R
import cn.com.torrovo.data.card.CardCoverBean

/**
 * The pages of the card pager: one card face per card level (levels "1" and "2" the platinum card,
 * others the black diamond card); tapping a card reports it and its position.
 */
class CardCoverAdapter : RecyclerView.Adapter<CardCoverAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(bean: CardCoverBean, position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ItemCardCoverBinding.bind(view)
        val ivCard: ImageView = binding.ivCard
    }

    /**
     * Filled by copying, so later changes to the caller's list do not show until setCardList runs
     * again.
     */
    private val cardList = ArrayList<CardCoverBean>()
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setCardList(list: List<CardCoverBean>?) {
        cardList.clear()
        cardList.addAll(list.orEmpty())
        // Redraws every page, since the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cardList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_card_cover, parent, false))
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            // getOrNull turns NO_POSITION (-1) or a stale index into null, so such a tap is
            // ignored.
            val bean = cardList.getOrNull(position) ?: return@setOnClickListener
            onItemClickListener?.onItemClick(bean, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = cardList.getOrNull(position) ?: return
        // Level "2" shows the platinum image, while "3", null or any other value shows the black
        // diamond image.
        holder.ivCard.setImageResource(
            when (bean.level) {
                "1", "2" -> R.drawable.img_card_main_lite
                else -> R.drawable.img_card_main_vip
            }
        )
    }
}
