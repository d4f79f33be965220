/*
 * Shows a centered 280dp dialog for closing orders, with a tickable agreement line that starts
 * ticked. The left button (btnClose) saves a confirmation status in UserSession, chosen by
 * eventType, but only while the box is ticked; it then always dismisses and runs leftClick. The
 * right button (btnCancel) will not act until the box is ticked: it shows a toast instead, and
 * otherwise runs rightClick and then dismisses. setAgreeChecked keeps the flag and the tick icon
 * in step and needs the binding made in onCreate().
 */
package cn.com.torrovo.common.view.dialog

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import cn.com.torrovo.R
import com.lxj.xpopup.core.CenterPopupView
import unnamed.DensityUtil
import unnamed.DialogQuickCloseOrderBinding
import com.lxj.xpopup.XPopup
import unnamed.ToastUtils
import unnamed.UserSession

class QuickCloseOrderDialog(
    context: Context,
    private val titleString: String?,
    private val subTitleString: String?,
    private val detailString: String?,
    private val subDetailString: String?,
    private val leftButtonString: String?,
    private val rightButtonString: String?,
    private val agreeString: String?,
    private val rightClick: (() -> Unit)?,
    private val leftClick: (() -> Unit)?,
    private val eventType: Int?
) : CenterPopupView(context) {

    private var binding: DialogQuickCloseOrderBinding? = null
    /**
     * Starts true, so the agreement box is ticked when the dialog first appears; only
     * setAgreeChecked changes it.
     */
    private var isAgreeChecked: Boolean = true


    override fun onCreate() {
        super.onCreate()
        binding = DialogQuickCloseOrderBinding.bind(popupImplView)
        binding?.apply {
            titleString?.let {
                tvTitle.text = it
            }
            subTitleString?.let {
                tvInfo.text = it
            }
            detailString?.let {
                tvDetail.text = it
            }
            subDetailString?.let {
                tvNotice.text = it
            }
            leftButtonString?.let {
                btnClose.text = it
            }
            rightButtonString?.let {
                btnCancel.text = it
            }
            agreeString?.let {
                tvAgree.text = it
            }
            // Must run after binding is assigned, because setAgreeChecked returns early while
            // binding is null and would leave the icon unset.
            setAgreeChecked(isAgreeChecked)
            // One lambda serves both the text and the icon, so tapping either flips the same flag.
            val toggleAgree = { view: View? -> setAgreeChecked(!isAgreeChecked) }
            tvAgree.setOnClickListener(toggleAgree)
            ivAgree.setOnClickListener(toggleAgree)
            // Writes "0" only when the box is ticked and eventType is 1 or 2; any other value,
            // null included, writes nothing. The dialog dismisses whether the box is ticked or
            // not.
            btnClose.setOnClickListener {
                if (isAgreeChecked) {
                    when (eventType) {
                        1 -> {
                            UserSession.setQuickCloseConfirmStatus("0")
                        }
                        2 -> {
                            UserSession.setQuickCloseAllConfirmStatus("0")
                        }
                    }
                }
                dismiss()
                leftClick?.invoke()
            }
            // Unlike the left button, this one runs its callback before dismiss(), and it does
            // nothing but show a toast while the box is unticked.
            btnCancel.setOnClickListener {
                if (!isAgreeChecked) {
                    ToastUtils.showToast(context.getString(R.string.please_accept_the_terms_conditions))
                    return@setOnClickListener
                }
                rightClick?.invoke()
                dismiss()
            }
        }
    }

    /**
     * Updates the flag and the icon together so they cannot disagree; before binding exists it
     * changes neither.
     */
    private fun setAgreeChecked(isChecked: Boolean) {
        val currentBinding = binding ?: return
        isAgreeChecked = isChecked
        currentBinding.ivAgree.setImageDrawable(
            ContextCompat.getDrawable(
                activity,
                if (isChecked) R.drawable.icon2_cb_tick_circle_c15b374
                else R.drawable.draw_shape_oval_stroke_c731e1e1e_c61ffffff_s14
            )
        )
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_quick_close_order
    }

    class Builder {

        private var titleString: String? = null
        private var subTitleString: String? = null
        private var detailString: String? = null
        private var subDetailString: String? = null
        private var leftButtonString: String? = null
        private var rightButtonString: String? = null
        private var agreeString: String? = null
        private var leftClick: (() -> Unit)? = null
        private var rightClick: (() -> Unit)? = null

        fun setLeftClick(leftClick: (() -> Unit)?): Builder {
            this.leftClick = leftClick
            return this
        }

        fun setRightClick(rightClick: (() -> Unit)?): Builder {
            this.rightClick = rightClick
            return this
        }

        /**
         * Returns nothing and does nothing for a null context. The popup width is fixed at 280dp,
         * converted to pixels. The Builder's text fields start as null, so a view keeps its layout
         * text unless a value is set.
         */
        fun show(context: Context?, eventType: Int) {
            if (context == null) return
            val popupBuilder = XPopup.Builder(context).popupWidth(DensityUtil.dp2px(280).toInt())
            val dialog = QuickCloseOrderDialog(
                context,
                titleString,
                subTitleString,
                detailString,
                subDetailString,
                leftButtonString,
                rightButtonString,
                agreeString,
                rightClick = rightClick,
                leftClick = leftClick,
                eventType
            )
            popupBuilder.asCustom(dialog).show()
        }

    }
}
