package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.account.PasskeyBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The user's passkeys: name, device model and creation time, with rename (editIv) and delete
 * (deleteIv) buttons reported as child clicks.
 */
class PasskeyListAdapter : BaseQuickAdapter<PasskeyBean, BaseViewHolder>(R.layout.item_passkey) {

    init {
        addChildClickViewIds(R.id.editIv, R.id.deleteIv)
    }

    override fun convert(holder: BaseViewHolder, item: PasskeyBean) {
        holder.setText(R.id.tvName, item.displayName)
        holder.setText(R.id.tvModel, item.model)
        holder.setText(R.id.tvCreateTime, item.createDateTime)
    }
}
