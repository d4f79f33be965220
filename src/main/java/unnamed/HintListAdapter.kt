package unnamed

import android.content.Context
import androidx.core.view.isVisible
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.HintLocalData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The rows of an explanation sheet: each hint's title (where it has one) above its text.
 */
class HintListAdapter(data: MutableList<HintLocalData>? = null) :
    BaseQuickAdapter<HintLocalData, BaseViewHolder>(R.layout.item_hint_list, data) {

    constructor(context: Context, data: List<HintLocalData>) : this(data.toMutableList())

    override fun convert(holder: BaseViewHolder, item: HintLocalData) {
        val binding = ItemHintListBinding.bind(holder.itemView)
        binding.tvTitle.isVisible = !item.title.isNullOrEmpty()
        binding.tvTitle.text = item.title
        binding.tvContent.isVisible = !item.content.isNullOrEmpty()
        binding.tvContent.text = item.content
    }
}
