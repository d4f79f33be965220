/*
 * Asks the user to confirm account deletion by typing a word into a text field. InputWatcher
 * enables the confirm view and changes its style whenever the field is non-blank. The confirm
 * click then checks the text, ignoring case, and runs onConfirmAction only on a match. Cancel
 * dismisses; confirm does not dismiss at any point.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import cn.com.selnorix.R
import com.lxj.xpopup.core.CenterPopupView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import unnamed.PopupDeleteAccountBinding
import unnamed.ToastUtils

class DeleteAccountPpw(val mContext: Context): CenterPopupView(mContext) {
    private var binding: PopupDeleteAccountBinding? = null
    /**
     * Defaults to a no-op, so confirming with no action set does nothing visible.
     */
    private var onConfirmAction:() -> Unit = {}
    override fun onCreate() {
        super.onCreate()
        binding = PopupDeleteAccountBinding.bind(popupImplView)
        binding?.apply {
            // Two string resources joined by a period.
            contentView.text = mContext.getString(R.string.account_cancellation_will_not_be_restored)+"."+mContext.getString(R.string.if_you_are_you_delete_input_box)
            // 输入框监听
            inputView.addTextChangedListener(InputWatcher(this, this@DeleteAccountPpw))

            // 点击取消
            cancelView.setOnClickListener { view ->
                this@DeleteAccountPpw.dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
            // 点击确定
            confirmView.setOnClickListener { view ->
                val inputContent = inputView.text.toString().lowercase()
                if (inputContent != "delete") {
                    ToastUtils.showToast(mContext.getString(R.string.please_enter_the_correct_content))
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    // Returns early, so a mismatch shows a toast and never reaches the action.
                    return@setOnClickListener
                }
                // The popup stays open after the action runs.
                onConfirmAction()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }
    }

    fun setOnConfirmAction(action: () -> Unit) {
        onConfirmAction = action
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_delete_account
    }

    /**
     * 输入框监听
     */
    class InputWatcher(private val binding: PopupDeleteAccountBinding, private val popup: DeleteAccountPpw) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Whitespace-only input counts as blank, so the confirm view stays disabled and dimmed.
         */
        override fun afterTextChanged(editable: Editable?) {
            if (editable.isNullOrBlank()) {
                binding.confirmView.isEnabled = false
                binding.confirmView.setBackgroundResource(R.drawable.draw_shape_c661d1d1d_c33ffffff_r10)
                binding.confirmView.setTextColor(
                    ContextCompat.getColor(
                        popup.context,
                        R.color.cffffff
                    )
                )
                binding.inputView.setBackgroundResource(R.drawable.draw_shape_stroke_c1f1d1d1d_c33ffffff_r10)
            } else {
                // Being enabled only means the input is non-blank; the word itself is checked on
                // click.
                binding.confirmView.isEnabled = true
                binding.confirmView.setBackgroundResource(R.drawable.shape_cd2fc61_r10)
                binding.confirmView.setTextColor(
                    ContextCompat.getColor(
                        popup.context,
                        R.color.c1d1d1d
                    )
                )
                binding.inputView.setBackgroundResource(R.drawable.draw_shape_stroke_c1d1d1d_cccffffff_r10)
            }
        }


    }
}
