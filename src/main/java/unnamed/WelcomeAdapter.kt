package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.page.start.WelcomeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The pages of the welcome tour shown on first launch: a title and a line of detail each. */
class WelcomeAdapter(list: List<WelcomeBean>) :
    BaseQuickAdapter<WelcomeBean, BaseViewHolder>(R.layout.item_welcome, list.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: WelcomeBean) {
        holder.setText(R.id.tvTitle, item.title)
            .setText(R.id.tvDetail, item.detail)
    }
}
