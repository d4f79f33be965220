package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.SendSmsSwitchMethodBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The channels a verification code can be sent through (SMS, WhatsApp…), each with its icon and name. */
class SmsSwitchMethodAdapter :
    BaseQuickAdapter<SendSmsSwitchMethodBean, BaseViewHolder>(R.layout.item_sms_switch_method) {

    override fun convert(holder: BaseViewHolder, item: SendSmsSwitchMethodBean) {
        holder.setImageResource(R.id.ivChannelIcon, item.iconResId)
            .setText(R.id.tvChannelName, item.channelName)
    }
}
