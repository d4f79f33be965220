/*
 * Shows a bottom sheet that lists the verification-code channels offered to the user and reports
 * the one they pick. setData maps the channel names to SendSmsSwitchMethodBean rows with a fixed
 * icon, label and SendCodeType. onCreateContent fills in two numbered tips, attaches the shared
 * adapter and sends item taps to onItemClick. The Builder carries only the title.
 */
package cn.com.torrovo.common.view.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import cn.com.torrovo.R
import cn.com.torrovo.common.view.popup.bean.SendSmsSwitchMethodBean
import cn.com.torrovo.page.login.SendCodeType
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialog
import unnamed.BaseDialogBuilder
import unnamed.SendSmsSwitchBinding
import unnamed.SmsSwitchMethodAdapter
import unnamed.setOnItemClickNoRepeat

@SuppressLint("ViewConstructor")
class BottomSendSmsSwitchMethodDialog(val mContext: Context, title: CharSequence?) :
    BottomDialog<SendSmsSwitchBinding>(mContext, SendSmsSwitchBinding::inflate, title) {

    private val mAdapter: SmsSwitchMethodAdapter by lazy { SmsSwitchMethodAdapter() }

    /**
     * Defaults to a no-op; assign it before the sheet is shown so that taps reach the caller.
     */
    var onItemClick: (SendSmsSwitchMethodBean) -> Unit = {}

    override fun onCreateContent() {
        super.onCreateContent()
        // The numbers are prefixed here because the string resources carry none.
        mContentBinding.tvTip1.text =
            "1." + mContext.getString(R.string.double_check_your_phone_number)
        mContentBinding.tvTip2.text = "2." + mContext.getString(R.string.allow_some_time)
        mContentBinding.recyclerView.adapter = mAdapter

        // getOrNull ignores a tap whose position is outside the current list, so the callback
        // never gets a missing item.
        mAdapter.setOnItemClickNoRepeat { _, _, position ->
            mAdapter.data.getOrNull(position)?.let {
                onItemClick(it)
            }
        }
    }

    /**
     * The adapter is lazy and shared, so this may be called before or after onCreateContent.
     */
    fun setData(channelList: List<String>) {

        // 渠道名不区分大小写匹配
        var mPageBeanList = arrayListOf<SendSmsSwitchMethodBean>()
        // Rows follow the order of channelList, names that match no channel are dropped, and
        // repeated names give repeated rows; for example, ["whatsapp", "sms", "email"] gives
        // WhatsApp and then SMS.
        channelList.forEach {

            // The label and SendCodeType are fixed for each channel, whatever case the input name
            // uses.
            if ("SMS".equals(it, ignoreCase = true)) {

                mPageBeanList.add(
                    SendSmsSwitchMethodBean(
                        R.drawable.icon2_send_otp_via_sms,
                        "SMS",
                        SendCodeType.PHONE
                    )
                )
            }
            if ("WHATSAPP".equals(it, ignoreCase = true)) {
                mPageBeanList.add(
                    SendSmsSwitchMethodBean(
                        R.drawable.icon2_send_otp_via_wharsapp,
                        "WhatsApp",
                        SendCodeType.WHATSAPP
                    )
                )
            }
            if ("ZALO".equals(it, ignoreCase = true)) {
                mPageBeanList.add(
                    SendSmsSwitchMethodBean(
                        R.drawable.icon2_send_otp_via_zalo,
                        "Zalo",
                        SendCodeType.ZALO
                    )
                )
            }
            if ("VOICE".equals(it, ignoreCase = true)) {
                mPageBeanList.add(
                    SendSmsSwitchMethodBean(
                        R.drawable.icon2_send_otp_via_voice,
                        "Voice Call",
                        SendCodeType.VOICE
                    )
                )
            }
        }
        mAdapter.setList(mPageBeanList)
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        internal var title: CharSequence? = null

        fun setTitle(text: CharSequence?): Builder {
            title = text
            return this
        }

        override fun createDialog(context: Context): BaseDialog {
            return BottomSendSmsSwitchMethodDialog(context, title)
        }

        override fun build(): BottomSendSmsSwitchMethodDialog {
            return super.build() as BottomSendSmsSwitchMethodDialog
        }
    }
}
