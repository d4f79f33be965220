package unnamed

import cn.com.torrovo.R
import cn.com.torrovo.data.account.DeviceHistoryObj
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The devices that signed in to the account, one row each: device name, where it signed in from
 * and when.
 */
class DeviceHistoryAdapter : BaseQuickAdapter<DeviceHistoryObj.Obj, BaseViewHolder>(R.layout.item_device_history) {

    override fun convert(holder: BaseViewHolder, item: DeviceHistoryObj.Obj) {
        holder.setText(R.id.tvDeviceName, item.deviceName.orEmpty())
        holder.setText(R.id.tvLocation, item.location.orEmpty())
        holder.setGone(R.id.tvLocation, item.location.isNullOrEmpty())
        holder.setText(R.id.tvLoginTime, item.loginTime.orEmpty())
    }
}
