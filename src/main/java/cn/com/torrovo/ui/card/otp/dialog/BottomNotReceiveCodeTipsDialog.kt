/*
 * Shows a bottom sheet of tips for a user who has not received a verification code. The Builder
 * creates the dialog with a fixed title. onCreateContent fills a support line whose link opens the
 * help center. setOtpType then replaces the tips text to suit the channel the code was sent
 * through.
 */
package cn.com.torrovo.ui.card.otp.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import cn.com.torrovo.common.view.system.LinkSpanTextView
import cn.com.torrovo.databinding.DialogBottomNotReceiveCodeTipsBinding
import cn.com.torrovo.page.customerservice.HelpCenterActivity
import cn.com.torrovo.ui.card.otp.vm.OTPViewModel.OTPVerifyType
import cn.com.torrovo.widget.dialog.base.BottomDialog
import unnamed.BaseDialogBuilder

class BottomNotReceiveCodeTipsDialog(
    val mContext: Context,
    title: String) : BottomDialog<DialogBottomNotReceiveCodeTipsBinding>(mContext, DialogBottomNotReceiveCodeTipsBinding::inflate, title) {

    override fun onCreateContent() {
        super.onCreateContent()
        val linkColor = ContextCompat.getColor(mContext, R.color.ce35728)
        // The same link string fills the message placeholder here and is passed to addLink below,
        // so both must come from one resource.
        mContentBinding.tvContactSupport.text = mContext.getString(R.string.if_the_issue_x_for_assistance, mContext.getString(R.string.contact_customer_support_link))
        mContentBinding.tvContactSupport.addLink(mContext.getString(R.string.contact_customer_support_link), linkColor, false) {
            mContext.startActivity(Intent(mContext, HelpCenterActivity::class.java))
            // Closing the sheet after launching the help center keeps it from still being open
            // when the user comes back.
            dismiss()
        }
    }

    /**
     * Each tip line starts with two en quads, a bullet and one more en quad, and lines are joined
     * by newlines; null and every type other than EMAIL or VOICE get the text-message tips.
     */
    fun setOtpType(otpType: OTPVerifyType?){
        when(otpType){
            OTPVerifyType.EMAIL -> {
                // Email gets three tips where the phone channels get two, adding a junk-folder
                // check.
                mContentBinding.tvTips.text = ("\u2000\u2000\u2022\u2000".plus(mContext.getString(R.string.confirm_that_your_email_address_is_correct))
                        .plus("\n\u2000\u2000\u2022\u2000").plus(mContext.getString(R.string.check_if_it_junk_folder))
                        .plus("\n\u2000\u2000\u2022\u2000").plus(mContext.getString(R.string.the_email_may_some_time))
                        )
            }

            OTPVerifyType.VOICE -> {
                mContentBinding.tvTips.text = ("\u2000\u2000\u2022\u2000".plus(mContext.getString(R.string.confirm_that_your_phone_number_is_correct))
                        .plus("\n\u2000\u2000\u2022\u2000").plus(mContext.getString(R.string.the_voice_call_may_some_time))
                        )
            }

            else -> {
                mContentBinding.tvTips.text = ("\u2000\u2000\u2022\u2000".plus(mContext.getString(R.string.confirm_that_your_phone_number_is_correct))
                        .plus("\n\u2000\u2000\u2022\u2000").plus(mContext.getString(R.string.the_message_may_some_time))
                )
            }
        }
    }

    class Builder(activity: Activity) : BaseDialogBuilder<Builder>(activity) {

        override fun build(): BottomNotReceiveCodeTipsDialog {
            // The cast depends on createDialog below always returning this dialog type.
            return super.build() as BottomNotReceiveCodeTipsDialog
        }

        override fun createDialog(context: Context): BottomDialog<*> {
            return BottomNotReceiveCodeTipsDialog(
                    mContext = context,
                    title = activity.getString(R.string.have_not_received_the_verification_code)
            )
        }
    }
}
