package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.profile.LanguageBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The languages the app offers: each one's own name, its name in the current language, and a tick
 * on the one in use.
 */
class LanguageAdapter : BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.item_language) {

    override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        holder.setText(R.id.tvName, item.sourceLanguageName.ifNull())
        holder.setText(R.id.tvSubName, item.translatedLanguageName.ifNull())
            .setGone(R.id.tvSubName, item.translatedLanguageName.isNullOrEmpty() || item.translatedLanguageName == item.sourceLanguageName)
        holder.setGone(R.id.ivCheck, !item.isSelected)
    }
}

/**
 * The languages that match the search: the same row as [LanguageAdapter].
 */
class LanguageSearchAdapter : BaseQuickAdapter<LanguageBean, BaseViewHolder>(R.layout.item_language) {

    override fun convert(holder: BaseViewHolder, item: LanguageBean) {
        holder.setText(R.id.tvName, item.sourceLanguageName.ifNull())
        holder.setText(R.id.tvSubName, item.translatedLanguageName.ifNull())
            .setGone(R.id.tvSubName, item.translatedLanguageName.isNullOrEmpty() || item.translatedLanguageName == item.sourceLanguageName)
        holder.setGone(R.id.ivCheck, !item.isSelected)
    }
}
