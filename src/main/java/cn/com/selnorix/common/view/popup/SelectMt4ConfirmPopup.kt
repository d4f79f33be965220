/*
 * Shows a bottom sheet whose confirm button and underlined cancel text each run a callback the
 * caller supplies, with a no-op as the default. Callers get it from createPopup, which attaches it
 * with a themed background, and then set the actions through the two setters.
 */
package cn.com.selnorix.common.view.popup

import android.content.Context
import android.graphics.Paint
import android.view.View
import cn.com.selnorix.R
import com.lxj.xpopup.core.BottomPopupView
import unnamed.PopupHelper
import unnamed.PopupSelectMt4ConfirmBinding
import unnamed.ThemeManager
import unnamed.onClick

class SelectMt4ConfirmPopup(
    context: Context
) : BottomPopupView(context) {

    /**
     * Bound lazily to popupImplView, so the first access, in A(), must come after that view
     * exists.
     */
    private val binding: PopupSelectMt4ConfirmBinding by lazy {
        PopupSelectMt4ConfirmBinding.bind(popupImplView)
    }

    /**
     * Both callbacks start as the empty top-level functions below, so a tap before the setters are
     * called does nothing.
     */
    private var confirmAction: () -> Unit = ::ignoreConfirm
    private var cancelAction: () -> Unit = ::ignoreCancel

    override fun getImplLayoutId(): Int = R.layout.popup_select_mt4_confirm

    override fun A() {
        super.A()
        // ORs in the underline flag so the paint's other flags stay set.
        binding.tvCancel.paint.flags = binding.tvCancel.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        binding.btnConfirm.onClick(action = ::onConfirmClick)
        binding.tvCancel.onClick(action = ::onCancelClick)
    }

    fun setConfirmAction(action: () -> Unit) {
        confirmAction = action
    }

    private fun onConfirmClick(view: View) {
        confirmAction()
    }

    fun setCancelAction(action: () -> Unit) {
        cancelAction = action
    }

    private fun onCancelClick(view: View) {
        cancelAction()
    }

    companion object {

        /**
         * Returns null for a null context; the cast assumes attach hands back the same popup it
         * was given.
         */
        fun createPopup(context: Context?): SelectMt4ConfirmPopup? {
            return if (context != null) {
                val builder = PopupHelper.Builder(context)
                val backgroundColor = ThemeManager.getInstance().getAttrColor(context, R.attr.color_cffffff_c272727)

                builder
                    .backgroundColor(backgroundColor)
                    .attach(SelectMt4ConfirmPopup(context)) as SelectMt4ConfirmPopup
            } else {
                null
            }
        }
    }
}

private fun ignoreCancel() {}
private fun ignoreConfirm() {}
